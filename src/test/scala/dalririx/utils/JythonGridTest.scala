/*
 * Drives a GridFigure on a 5 by 4 JythonGrid to check moving, eating, trails, undo and the saved
 * mark. Each test builds the same grid through setUp, where cell (3, 0) holds -1, a block. The
 * figure keeps a history of its moves: undo and back walk it, and mark returns false while the
 * history is empty. returnToMark restores both position and direction. From these tests, direction
 * 1 faces right, 2 down and 3 left.
 */
package dalririx.utils

import org.junit.Assert._
import org.junit.Test

class JythonGridTest {

  /** A 5 x 4 grid with a block at (3, 0); the figure starts at (0, 0) facing right. */
  private def setUp(): (JythonGrid, GridFigure) = {
    val grid = new JythonGrid(5, 4, 20)
    grid.setCellValue(3, 0, -1)
    val fig = new GridFigure(grid)
    grid.addFigure(fig)
    (grid, fig)
  }

  @Test def figureWalksEatsUndoesAndReturnsToMark(): Unit = {
    val (grid, fig) = setUp()
    // The cell holds fodder 2, yet a single eat counts once and leaves the cell at -1.
    grid.setCellFodder(1, 0, 2)
    fig.forward()
    fig.eat()
    assertEquals(1, fig.getEatCount())
    assertEquals(-1, grid.getCellFodder(1, 0))
    fig.forward()
    assertTrue(fig.mark())
    // The figure stands at (2, 0) facing right, so the next cell is the block at (3, 0).
    assertFalse("the block stops it", fig.canGoForward)
    fig.turnRight
    fig.forward(2)
    assertEquals((2, 2), (fig.getX, fig.getY))
    // forward(2) counts as one move, so a single undo takes the figure back both cells.
    fig.undo
    assertEquals((2, 0), (fig.getX, fig.getY))
    fig.moveTo(0, 3)
    // Returns the figure to (2, 0), facing right as it did when marked.
    assertTrue(fig.returnToMark())
    assertEquals((2, 0, 1), (fig.getX, fig.getY, fig.direction))
  }

  @Test def movesStopAtTheEdgeAndIgnoreBlocks(): Unit = {
    val (grid, fig) = setUp()
    fig.turnLeft
    // Facing up from row 0, a move that would leave the grid does not move at all. Facing down,
    // forward(9) stops at row 3 instead.
    fig.forward(3)
    assertEquals("off the top: nothing moves", (0, 0), (fig.getX, fig.getY))
    fig.turnBack
    fig.forward(9)
    assertEquals("clamped to the last row", (0, 3), (fig.getX, fig.getY))
    fig.moveTo(3, 0)
    assertEquals("a block is never entered", (0, 3), (fig.getX, fig.getY))
    // A cell outside the grid counts as a block, and canGo is false for both column 5 and the
    // block cell.
    assertTrue(grid.isBlock(-1, 0))
    assertFalse(grid.canGo(5, 0))
    assertFalse(grid.canGo(3, 0))
    assertTrue(grid.canGo(4, 3))
  }

  @Test def autoEatAndTrailAndToggle(): Unit = {
    val (grid, fig) = setUp()
    fig.setLeaveTrail(true)
    fig.forward()
    // Leaving a trail sets fodder 0 on the cell the figure enters.
    assertEquals("a trail is fodder 0", 0, grid.getCellFodder(1, 0))
    fig.setAutoEat(true)
    // undo takes the figure back to (0, 0), so moveTo(1, 0) re-enters the trail cell with auto eat
    // on.
    fig.undo
    fig.moveTo(1, 0)
    assertEquals(-1, grid.getCellFodder(1, 0))
    assertFalse(fig.hasFodder())
    fig.toggleCell
    // toggleCell sets an empty cell's value to 1.
    assertEquals(1, grid.getCellValue(1, 0))
    grid.toggleCellValue(3, 0)
    assertFalse("toggling a block clears it", grid.isBlock(3, 0))
  }

  @Test def undoOfAStepFacesTheWayBackAndBackReversesAJump(): Unit = {
    val (_, fig) = setUp()
    fig.forward()
    fig.undo
    assertEquals("one cell back to the left faces left", 3, fig.direction)
    fig.towards(2)
    // towards(2) faces down, so forward(3) goes to (0, 3), and back(1) reverses that whole jump.
    fig.forward(3)
    fig.back(1)
    assertEquals((0, 0, 2), (fig.getX, fig.getY, fig.direction))
    assertFalse("no history, no mark", fig.mark())
  }
}
