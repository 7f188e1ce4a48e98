# WordList: the words that fit a mask; '?', '*', '.' and '_' stand for any letter.
# A word may be shorter than the mask, but it must reach the first fixed letter.
from dalririx.utils import WordList

def show(lang, masks):
    words = WordList.getWordList(lang)
    for mask in masks:
        found = sorted(words.findWords(mask))
        print lang, mask, "->", ", ".join(found)
        print "   as long as the mask:", ", ".join([w for w in found if len(w) == len(mask)])

show("en", ["h?s", "?ee", "wa__"])
show("de", ["?and", "s??n", "*ier"])   # German umlauts are written ae, oe, ue, ss
