# GridFigure on a JythonGrid: walk, turn, eat fodder, stop at a block, undo, return to a mark.
# Cell values: 0 empty, negative a block, positive a colour. Fodder: 0 or more, -1 none.
import time
from dalririx.utils import JythonGrid, GridFigure

grid = JythonGrid(10, 6, 40)          # 10 columns, 6 rows, cells of 40 pixels
for y in range(1, 6):
    grid.setCellValue(6, y, -1)       # a wall of blocks in column 6
for x in range(2, 5):
    grid.setCellFodder(x, 3, 1)       # fodder in row 3

fig = GridFigure(grid)
fig.setShape("turtle")
grid.addFigure(fig)                   # the grid paints the figure
fig.moveTo(0, 3)
fig.clearHistory()

def step():
    time.sleep(0.5)

while fig.canGoForward():             # the figure faces right; the wall stops it
    fig.forward()
    fig.eat()
    fig.setCell(1)                    # colour the cells it walked on
    step()
print "stopped before the block at", fig.getX(), fig.getY(), "- ate", fig.getEatCount(), "fodder"

fig.mark()                            # remember this place, direction and history
fig.turnLeft()
fig.forward(3)                        # up to the top row
step()
fig.turnRight()
fig.forward()                         # over the wall
step()
print "above the wall at", fig.getX(), fig.getY()
fig.undo()                            # one move back
step()
print "after undo at", fig.getX(), fig.getY()
fig.returnToMark()
print "back at the mark", fig.getX(), fig.getY(), "direction", fig.direction(), "(0 up, 1 right, 2 down, 3 left)"
