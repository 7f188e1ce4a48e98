# Animator: calls a function again and again (every 500 ms here) until you press Stop.
from dalririx.utils import Animator

count = 0

def tick():
    global count
    count += 1
    print "tick", count

animator = Animator(tick)       # or Animator("tick"): the function of that name
animator.setInterval(500)       # 50 .. 5000 ms
animator.start()
print "The counter ticks every half second; press Stop to end it."
