# DatabaseInput: a dialog with one input field per caption.
# show returns Some(values) after OK and None after Cancel.
from dalririx.gui import DatabaseInput

result = DatabaseInput().show(["Name", "Age", "City"])
if result.isDefined():
    name, age, city = result.get()
    print "Name:", name, "- Age:", age, "- City:", city
else:
    print None
