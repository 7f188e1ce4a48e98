# ShowWindow: text images in netpbm form (P1 black/white, P2 grey, P3 colour) and an HTML page.
# The images share one window, so each is shown for two seconds.
import time
from dalririx.utils import ShowWindow

# P1: 1 is black, 0 is white; a ring of 64 x 64 pixels
rows = []
for y in range(64):
    rows.append(" ".join(["1" if 400 <= (x - 32) ** 2 + (y - 32) ** 2 <= 800 else "0" for x in range(64)]))
ShowWindow.showNetBitmap("P1\n# a ring\n64 64\n" + "\n".join(rows))
print "P1: a black ring"
time.sleep(2)

# P2: grey levels from 0 (black) to the maximum 15 (white), a gradient of 128 x 64
rows = [" ".join([str(x * 15 // 127) for x in range(128)]) for y in range(64)]
ShowWindow.showNetBitmap("P2\n128 64\n15\n" + "\n".join(rows))
print "P2: a grey gradient"
time.sleep(2)

# P3: three values (red, green, blue) per pixel, maximum 255
rows = [" ".join(["%d %d %d" % (x * 2, y * 4, 255 - x * 2) for x in range(128)]) for y in range(64)]
ShowWindow.showNetBitmap("P3\n128 64 255\n" + "\n".join(rows))
print "P3: a colour gradient"
time.sleep(2)

ShowWindow.showHtml("<html><body><h1>Hello</h1><p>This page comes from <b>showHtml</b>.</p>"
                    "<ul><li>one</li><li>two</li></ul></body></html>")
print "HTML page shown"
