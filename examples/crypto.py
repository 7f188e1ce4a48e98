# CryptoUtils: digests and the Caesar shift of single letters
from dalririx.utils import CryptoUtils

text = "Hello, World"
print "MD5:    ", CryptoUtils.md5_encode(text)
print "SHA-256:", CryptoUtils.sha_encode(text)

# Shift each letter of a word by 3; digits shift within 0..9, umlauts become two letters
secret = ""
for ch in u"Zebra \xc4pfel 2024":
    secret += CryptoUtils.shift_letter(ch, 3)
print "shifted by 3:    ", secret

# A key letter gives the shift: 'C' shifts by 2
plain = ""
for ch in secret:
    plain += CryptoUtils.shift_letter_back(ch, 3)
print "shifted back:    ", plain
print "A with key C:    ", CryptoUtils.shift_letter('A', 'C')
print "A shifted by -1: ", CryptoUtils.shift_letter('A', -1)
