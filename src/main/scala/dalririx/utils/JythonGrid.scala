package dalririx.utils

import java.awt.{Color, Dimension, Graphics2D}
import javax.swing.WindowConstants

import scala.swing.{Frame, Panel, Swing}

/**
 * A window with a grid of `colCount` x `rowCount` square cells, on which `GridFigure`s move. A
 * Python program opens it with `JythonGrid(cols, rows, cellSize)` and hands it each figure to show
 * with `addFigure`.
 *
 * Each cell holds a value: 0 is empty, a negative value is a block that no figure can enter, and a
 * positive value paints the cell in a colour. Each cell may also hold fodder, a value of 0 or more
 * (-1 means none), painted as a dot. Outside the grid every cell reads as a block without fodder.
 */
class JythonGrid(val colCount: Int, val rowCount: Int, val cellSize: Int) {

  private val cells = Array.ofDim[Int](colCount, rowCount)

  private val fodder = Array.fill(colCount, rowCount)(-1)

  /**
   * Replaced as a whole, so the painting thread always sees a complete list.
   */
  @volatile private var figures = List[GridFigure]()

  private val cellColors = Array(new Color(0xAACCFF), new Color(0xAAEEAA), new Color(0xFFEE99), new Color(0xFFBBBB))

  private val blockColor = new Color(0x555555)

  private val lineColor = new Color(0xDDDDDD)

  private val fodderColors = Array(Color.GRAY, new Color(0xCC8800), new Color(0x009900), new Color(0xCC0066))

  private def isInside(x: Int, y: Int): Boolean = 0 <= x && x < colCount && 0 <= y && y < rowCount

  def getCellValue(x: Int, y: Int): Int = if (isInside(x, y)) cells(x)(y) else -1

  def setCellValue(x: Int, y: Int, value: Int): Unit = if (isInside(x, y)) {
    cells(x)(y) = value
    repaint()
  }

  /**
   * Switches an empty cell to 1 and any other cell, a block included, back to 0.
   */
  def toggleCellValue(x: Int, y: Int): Unit = setCellValue(x, y, if (getCellValue(x, y) == 0) 1 else 0)

  def getCellFodder(x: Int, y: Int): Int = if (isInside(x, y)) fodder(x)(y) else -1

  /**
   * Negative values remove the fodder.
   */
  def setCellFodder(x: Int, y: Int, value: Int): Unit = if (isInside(x, y)) {
    fodder(x)(y) = math.max(value, -1)
    repaint()
  }

  def removeCellFodder(x: Int, y: Int): Unit = setCellFodder(x, y, -1)

  def isBlock(x: Int, y: Int): Boolean = getCellValue(x, y) < 0

  def canGo(x: Int, y: Int): Boolean = isInside(x, y) && !isBlock(x, y)

  /**
   * Shows the figure on this grid; figures added later are painted on top.
   */
  def addFigure(figure: GridFigure): Unit = if (figure != null && !figures.contains(figure)) {
    figures = figures :+ figure
    repaint()
  }

  def repaint(): Unit = panel.repaint()

  private def paintGrid(g: Graphics2D): Unit = {
    g.setColor(Color.WHITE)
    g.fillRect(0, 0, colCount * cellSize, rowCount * cellSize)
    for (x <- 0 until colCount; y <- 0 until rowCount) {
      val value = cells(x)(y)
      if (value != 0) {
        g.setColor(if (value < 0) blockColor else cellColors((value - 1) % cellColors.length))
        g.fillRect(x * cellSize, y * cellSize, cellSize, cellSize)
      }
      val food = fodder(x)(y)
      if (food >= 0) {
        // A third of the cell, but at least 3 pixels, centred like the figures.
        val d = math.max(cellSize / 3, 3)
        g.setColor(fodderColors(food % fodderColors.length))
        g.fillOval(x * cellSize + (cellSize - d) / 2, y * cellSize + (cellSize - d) / 2, d, d)
      }
    }
    g.setColor(lineColor)
    for (x <- 0 to colCount) g.drawLine(x * cellSize, 0, x * cellSize, rowCount * cellSize)
    for (y <- 0 to rowCount) g.drawLine(0, y * cellSize, colCount * cellSize, y * cellSize)
  }

  private lazy val panel: Panel = new Panel {
    preferredSize = new Dimension(colCount * cellSize + 1, rowCount * cellSize + 1)

    override def paintComponent(g: Graphics2D): Unit = {
      super.paintComponent(g)
      g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON)
      paintGrid(g)
      for (figure <- figures if figure.visible) figure.paint(g)
    }
  }

  private val window: Frame = new Frame {
    title = "DalriRix: Grid"
    contents = panel
    resizable = false
    peer.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE)
  }

  Swing.onEDT {
    window.pack()
    window.centerOnScreen()
    window.visible = true
  }
}
