/*
 * Keeps a figure on a JythonGrid as an integer cell position plus a quarter-turn heading, moves it
 * by clamped steps and draws it in one of five shapes. Every move goes through moveTo, which
 * pushes the cell being left onto a history list. undo, back and returnToMark restore from that
 * list, while mark, markLeft and markRight push a snapshot of history, position and heading onto a
 * stack of marks. Neighbour queries such as canGo, hasFodder and getCell turn a heading into a
 * one-cell offset with getDelta and ask the grid about that cell. State changes call repaint,
 * which redraws the grid only while the figure is visible.
 */
package dalririx.utils

import java.awt.geom.Path2D
import java.awt.{Color, Graphics2D}

/**
 * Provides the basic functionality for a turtle moving on a rectangular grid.
 */
class GridFigure(val grid: JythonGrid) {

  /**
   * Starts as null; getName maps that to an empty string.
   */
  var name: String = _

  def getName: String = if (name == null) "" else name

  def setName(s: String): Unit = name = s

  protected def maxX = grid.colCount - 1

  protected def maxY = grid.rowCount - 1

  protected def cellSize = grid.cellSize

  // Tag and Size
  var tag = 0

  def getTag = tag

  def setTag(t: Int): Unit = {
    tag = t
  }

  /**
   * Zero means the size follows the grid: with a cellSize of 20, size reports 18.
   */
  private var _size = 0

  def size: Int = if (_size > 0) _size else cellSize  - 2

  def size_=(s: Int): Unit = {
    // Only 3 to 36, or 0 to go back to the automatic size, is accepted; any other value is ignored
    // without notice.
    if (s >= 3 && s <=  36 && s != _size)  {
      _size = s
      repaint()
    } else if (s == 0)  {
      _size = s
      repaint()
    }
  }

  def setSize(s: Int): Unit = {
    size = s
  }

  // History for Undo Moves and Marks
  private var _history = List[Tuple2[Int, Int]]()

  /**
   * Stack of snapshots, newest first: saved history list, x, y and heading.
   */
  private var _marks = List[Tuple4[List[Tuple2[Int, Int]], Int, Int, Int ]]()

  def clearHistory(): Unit = _history=List()

  /**
   * Nothing is pushed until at least one move has been recorded, so a figure that has never moved
   * cannot be marked and gets false.
   */
  def mark(): Boolean = {
    if (! _history.isEmpty) {
      _marks = (_history, _xPos, _yPos, _direction) :: _marks
      true
    } else {
      false
    }
  }

  def markLeft(): Boolean = {
    if (! _history.isEmpty) {
      // Adding 3 modulo 4 is a quarter turn left, e.g. heading 0 (up) is saved as 3 (left); only
      // the restored heading differs from mark().
      _marks = (_history, _xPos, _yPos, (_direction + 3) % 4) :: _marks
      true
    } else {
      false
    }
  }

  def markRight(): Boolean = {
    if (! _history.isEmpty) {
      _marks = (_history, _xPos, _yPos, (_direction + 1) % 4) :: _marks
      true
    } else {
      false
    }
  }

  /**
   * If the grid reports a block at the saved cell, this fails and the mark stays on the stack.
   */
  def returnToMark(): Boolean = {
    if (!_marks.isEmpty) {
      val x = _marks.head._2
      val y = _marks.head._3
      if (grid.isBlock(x, y)) {
        false
      } else {
        moveTo(x, y)
        // moveTo has just pushed the current cell; replacing history with the saved list
        // afterwards means the return itself cannot be undone.
        _history = _marks.head._1
        _direction = _marks.head._4 % 4
        _marks = _marks.tail
        true
      }
    } else
      false
  }

  private var _showPath = false

  def showPath():Unit = {
    _showPath = true
  }

  def hidePath():Unit = {
    _showPath = false
  }

  private var _autoEat = false

  private var _leave_trail = false

  def setAutoEat(ae: Boolean):Unit = {
    _autoEat = ae
  }

  def setLeaveTrail(lt: Boolean): Unit = {
    _leave_trail = lt
  }

  private var _xPos = 0

  private var _yPos = 0

  def posX = _xPos

  def posY = _yPos

  def getX = _xPos

  def getY = _yPos

  /**
   * Targets off the grid, the current cell and blocked cells are ignored. A cell equal to the
   * history head is not pushed again.
   */
  def moveTo(x:Int, y:Int): Unit = {
      if (0 <= x && x <= maxX && 0 <= y && y <= maxY)
        if (x != _xPos || y != _yPos)
          if (!grid.isBlock(x, y)) {
            if (_history.isEmpty || _history.head._1 != _xPos || _history.head._2 != _yPos)
               _history = (_xPos, _yPos) :: _history
            _xPos = x
            _yPos = y
            // With autoEat on, fodder is removed (and not counted by eat); otherwise, with a
            // trail, the cell's fodder is set to 0.
            if (_autoEat) grid.removeCellFodder(_xPos, _yPos) else if (_leave_trail) grid.setCellFodder(_xPos, _yPos, 0)
            repaint()
          }
  }

  def setPos(x: Int, y: Int): Unit = moveTo(x, y)

  // Undo one single move
  def undo: Unit = {
    // Jumps straight to the popped cell without moveTo, so no block check, no fodder change and no
    // history push happen.
    if (_history != null && _history.length > 0) {
      val (x1, y1) = _history.head
      _history = _history.tail
      val deltaX = x1 - _xPos
      val deltaY = y1 - _yPos
      _xPos = x1
      _yPos = y1
      // A one-cell step restores the heading of the undone move: going back from (5,5) to (4,5)
      // gives deltaX -1 and heading 3 (left). Longer jumps keep the heading.
      if (deltaX == 0 || deltaY == 0) {
        if (deltaX == -1 ) _direction = 3
        else if (deltaX == 1) _direction = 1
        else if (deltaY == -1) _direction = 0
        else if (deltaY == 1) _direction = 2
      }
      repaint()
    }
  }

  // Methods to convert from grid to window coordinates
  protected def xcoord = _xPos * cellSize + cellSize / 2

  protected def ycoord = _yPos * cellSize + cellSize / 2

  /**
   * Pixel centre of a cell: with cellSize 20, cell 3 maps to 70.
   */
  def toWindowCoord(x: Int): Int = x * cellSize + cellSize / 2
  def toWindowCoord(x: Int, y: Int): (Int,Int) = (x * cellSize + cellSize / 2, y * cellSize + cellSize / 2)

  // Turtle Direction
  private var _direction = 1

  /**
   * 0 is up, 1 right, 2 down, 3 left; starts facing right.
   */
  def direction = _direction

  def direction_=(d: Int): Unit = towards(d)

  // General direction modulo 4
  // 0-up, 1-right, 2-down, 3-left
  // negative values accepted
  def towards(d: Int): Unit = {
    // Scala's % keeps the dividend's sign, so -1 % 4 is -1. The next branch adds 1024, a multiple
    // of 4, and retries: -1 becomes 1023 and then 3. Choosing the current heading skips the
    // repaint.
    val newDir = d % 4
    if (newDir >=0  && newDir != _direction) {
      _direction = newDir
      repaint()
    } else if (newDir < 0) {
      // Shift negative values into the positive range
      towards(newDir + 1024)
    }
  }

  def turnLeft: Unit = towards(_direction - 1)

  def turnRight: Unit = towards(_direction + 1)

  def turnBack: Unit = towards(_direction + 2)

  // Turning by arbitrary angles
  def left(): Unit = left(90)

  def left(angle: Int): Unit = {
    // Rounds to the nearest quarter turn: 100 gives (145)/90 = 1 step, 135 gives 2 steps, 30 gives
    // none; floorDiv rounds negative angles down, so -90 gives -1 step, a turn the other way.
    val a = Math.floorDiv(angle + 45, 90) % 4
    // The remainder after floorDiv may be negative, e.g. -1 for -90, which towards accepts.
    towards(_direction - a)
  }

  def right(): Unit = right(90)

  def right(angle: Int): Unit = {
    // Same rounding as left: 45 gives floorDiv(90, 90) = 1 step, 44 gives none.
    val a = Math.floorDiv(angle + 45, 90) % 4
    towards(_direction + a)
  }

  /**
   * Offsets are in screen terms with y growing downward; callers pass the heading plus 0 to 3.
   */
  private def getDelta(d: Int): Tuple2[Int, Int] = {
    d % 4 match {
      case 0 => (0, -1)
      case 1 => (1, 0)
      case 2 => (0, 1)
      case _ => (-1, 0)
    }
  }

  def forward(): Unit = forward(1)

  /**
   * The target is clamped to the grid edges and reached in one moveTo, so cells in between are not
   * checked for blocks or eaten. At x 8 with maxX 9, forward(5) lands on 9; if that cell is
   * blocked, nothing moves.
   */
  def forward(stepCount: Int): Unit = {
    val (deltaX, deltaY) = getDelta(_direction)
    val newX = math.min(math.max(0, _xPos + deltaX * stepCount), maxX)
    val newY = math.min(math.max(0, _yPos + deltaY * stepCount), maxY)
    moveTo(newX, newY)
  }

  /**
   * Undoes recorded moves, not cells: one forward(3) is reversed by back(1).
   */
  def back(stepCount: Int): Unit = for (step <- 0 to stepCount - 1) undo

  def canGo: Boolean = {
    val (deltaX, deltaY) = getDelta(_direction)
    canGo(deltaX, deltaY)
  }

  /**
   * Offsets are relative to the current cell; the grid decides.
   */
  def canGo(x: Int, y: Int): Boolean =
    grid.canGo(_xPos + x, _yPos + y)

  def canGoLeft: Boolean = {
    // Adding 3 turns left, 1 right, 2 back, matching getDelta's cycle.
    val (deltaX, deltaY) = getDelta(_direction + 3)
    canGo(deltaX, deltaY)
  }

  def canGoRight: Boolean = {
    val (deltaX, deltaY) = getDelta(_direction + 1)
    canGo(deltaX, deltaY)
  }

  def canGoForward: Boolean = {
    val (deltaX, deltaY) = getDelta(_direction)
    canGo(deltaX, deltaY)
  }

  def canGoBack: Boolean = {
    val (deltaX, deltaY) = getDelta(_direction + 2)
    canGo(deltaX, deltaY)
  }

  /**
   * Checks the four absolute neighbours, whatever the heading.
   */
  def canGoAnywhere: Boolean = canGo(1,0) || canGo(0,1) || canGo(-1,0) || canGo(0,-1)

  /**
   * A grid value of 0 or more counts as fodder present.
   */
  def hasFodder(x: Int, y: Int): Boolean = grid.getCellFodder(_xPos + x, _yPos + y) >= 0

  def hasFodder(): Boolean = hasFodder(0,0)

  def hasFodderForward(): Boolean = {
    val (deltaX, deltaY) = getDelta(_direction)
    hasFodder(deltaX, deltaY)
  }

  def hasFodderBack(): Boolean = {
    val (deltaX, deltaY) = getDelta(_direction + 2)
    hasFodder(deltaX, deltaY)
  }

  def hasFodderLeft(): Boolean ={
    val (deltaX, deltaY) = getDelta(_direction + 3)
    hasFodder(deltaX, deltaY)
  }

  def hasFodderRight(): Boolean = {
    val (deltaX, deltaY) = getDelta(_direction + 1)
    hasFodder(deltaX, deltaY)
  }

  // Eating of fodder at current position
  private var _eat_count: Int = 0

  /**
   * Only explicit eating counts; removal by autoEat in moveTo leaves the count unchanged.
   */
  def eat(): Unit = {
     if (grid.getCellFodder(_xPos, _yPos) >= 0){
       _eat_count += 1
       grid.removeCellFodder(_xPos, _yPos)
     }
  }

  def getEatCount(): Int = _eat_count

  def clearEatCount(): Unit = _eat_count = 0

  // Moving in absolute directions
  def moveLeft: Unit = {
    // If the way is closed, the figure only turns.
    direction = 3
    if (canGo) forward()
  }

  def moveUp: Unit = {
    direction = 0
    if (canGo) forward()
  }

  def moveRight: Unit = {
    direction = 1
    if (canGo) forward()
  }

  def moveDown: Unit = {
    direction = 2
    if (canGo) forward()
  }

  /**
   * history is an immutable List, so sharing it is enough. Name, tag, size, marks, colour,
   * visibility, path display and eat count are not carried over.
   */
  override def clone(): GridFigure = {
    val result = new GridFigure(grid)
    result.assign(this)
    result._history = _history
    result
  }

  protected def assign(source: GridFigure): Unit = {
    // Assigning from null or from itself does nothing.
    if (source != null && source != this) {
      this._xPos = source._xPos
      this._yPos = source._yPos
      this._direction = source._direction
      this._shape = source._shape
      this._autoEat = source._autoEat
      this._leave_trail = source._leave_trail
    }
  }

  def getCell: Int = getCell(0,0)

  def getCell(x: Int, y: Int): Int = grid.getCellValue(_xPos + x,_yPos + y)

  def setCell(value: Int): Unit = grid.setCellValue(_xPos, _yPos, value)

  def toggleCell: Unit = grid.toggleCellValue(_xPos, _yPos)

  def getCellLeft: Int = {
    val (deltaX, deltaY) = getDelta(_direction + 3)
    getCell(deltaX, deltaY)
  }

  def getCellForward: Int = {
    val (deltaX, deltaY) = getDelta(_direction)
    getCell(deltaX, deltaY)
  }

  def getCellRight: Int = {
    val (deltaX, deltaY) = getDelta(_direction + 1)
    getCell(deltaX, deltaY)
  }

  def getCellBack: Int = {
    val (deltaX, deltaY) = getDelta(_direction + 2)
    getCell(deltaX, deltaY)
  }

  private var _visible = true

  def visible = _visible

  def visible_=(v: Boolean): Unit = {
    if (v != _visible) {
      _visible = v
      // Calls the grid directly because repaint() does nothing while hidden, and hiding still has
      // to erase the figure.
      grid.repaint()
    }
  }

  def hide: Unit = visible = false

  def show: Unit = visible = true

  private var _shape = 0

  /**
   * Unknown codes are drawn and reported as the arrow.
   */
  def shape = _shape match {
    case 1 => "ball"
    case 2 => "turtle"
    case 3 => "pacman"
    case 4 => "ghost"
    case _ => "arrow"
  }

  def shape_=(s: String): Unit = {
    val s1 = s.toLowerCase
    // "default" is an alias for arrow. An unknown name keeps the current shape but still repaints.
    _shape = if (s1 == "arrow" || s1 == "default") 0 else
      s1 match {
        case "ball" => 1
        case "turtle" => 2
        case "pacman" => 3
        case "ghost" => 4
        case _ => _shape
      }
    repaint()
  }

  def getShape: String = shape

  def setShape(s: String): Unit = {
    shape = s
  }

  private val turtleColor: Color = new Color(0x00AA33)

  private val pacManColor: Color = new Color(0xF3DF05)

  private val ghostColor: Color = new Color(0x0033AA)

  private var fig_color: Color = _

  /**
   * An explicit colour wins; setColor(null) brings back the shape's own default.
   */
  def getColor: Color = {
    if (fig_color == null)
      _shape match {
        case 2 => turtleColor
        case 3 => pacManColor
        case 4 => ghostColor
        case _ => java.awt.Color.RED
      }
    else fig_color
  }

  def setColor(c: Color): Unit = {
    fig_color = c
  }

  protected def repaint(): Unit = if (_visible) {
    grid.repaint()
  }

  /**
   * The path goes first so the figure is drawn over it. Turtle, pacman and ghost need size 16 or
   * more; smaller ones fall back to the arrow.
   */
  def paint(g: Graphics2D):Unit = {
    if (_showPath) paintHistoryPath(g)
    _shape match {
      case 1 => paintBall(g)
      case 2 => if (size >= 16) paintTurtle(g) else paintArrow(g)
      case 3 => if (size >= 16) paintPacMan(g) else paintArrow(g)
      case 4 => if (size >= 16) paintGhost(g) else paintArrow(g)
      case _ => paintArrow(g)
    }
  }

  def paintHistoryPath(g: Graphics2D): Unit = {
    // Draws a 5x5 square at the centre of each recorded cell in XOR with the figure's colour.
    // Paint mode is restored afterwards so later drawing is not XORed.
    g.setXORMode(getColor)
    for ((x, y) <- _history) {
      val (xx, yy) = toWindowCoord(x, y)
      g.fillRect(xx - 2, yy - 2, 5, 5)
    }
    g.setPaintMode()
  }

  /**
   * Point delta pixels ahead of the cell centre along the heading.
   */
  private def getHeadXY(delta: Int): Tuple2[Int, Int] = _direction match {
    case 1 => (xcoord + delta, ycoord)
    case 2 => (xcoord, ycoord + delta)
    case 3 => (xcoord - delta, ycoord)
    case _ => (xcoord, ycoord - delta)
  }

  private def getArrowXY(delta: Int): Tuple2[Array[Int],Array[Int]] = {
    val x = xcoord
    val y = ycoord
    // Rounds half up: delta 9 gives d2 5.
    val d2 = delta - delta / 2
    _direction match {
      // Tip at delta ahead, two rear corners, and a notch d2 behind the centre as the fourth
      // point. With only three points the notch is dropped and a plain triangle remains.
      case 1 => (Array(x - delta, x + delta, x - delta, x - d2), Array(y + d2, y, y - d2, y))
      case 2 => (Array(x - d2, x, x + d2, x), Array(y - delta, y + delta, y - delta, y - d2))
      case 3 => (Array(x + delta, x - delta, x + delta, x + d2), Array(y - d2, y, y + d2, y))
      case _ => (Array(x + d2, x, x - d2, x), Array(y + delta, y - delta, y + delta, y + d2))
    }
  }

  private def paintArrow(g: Graphics2D): Unit = {
    val cs = size / 2
    val (xx, yy) = getArrowXY(cs)
    g.setColor(getColor)
    if (size >= 12) g.fillPolygon(xx, yy, 4) else g.fillPolygon(xx, yy, 3)
  }

  private def paintBall(g: Graphics2D): Unit = {
    val x = xcoord
    val y = ycoord
    val cs = size / 2
    g.setColor(getColor)
    g.fillOval(x - cs , y - cs, size, size)
  }

  private def paintTurtle(g: Graphics2D): Unit = {
    val x = xcoord
    val y = ycoord
    // Size 18 gives radius 6 and a 13-pixel body; the head sits 2 pixels beyond the body's edge.
    val cs = size / 2 -3
    g.setColor(getColor)
    g.fillOval(x - cs , y - cs, 2 * cs + 1, 2 * cs + 1)
    // Head
    val (hX,hY) = getHeadXY(cs + 2)
    g.fillOval(hX - 2, hY - 2, 5, 5)
    // "Legs"
    g.drawLine(x - cs, y - cs, x + cs, y + cs)
    g.drawLine(x - cs, y + cs, x + cs, y - cs)
  }

  private def paintPacMan(g: Graphics2D): Unit = {
    val x = xcoord
    val y = ycoord
    val cs = size / 2
    val eye = cs / 2 + 1
    g.setColor(getColor)
    (_direction: @annotation.switch) match {
      case 1 =>
        g.fillArc(x - cs , y - cs, size, size, 30, 300)
        g.setColor(Color.BLACK)
        g.fillOval(x - 2 , y - eye, 3, 3)
      case 2 =>
        g.fillArc(x - cs , y - cs, size, size, 300, 300)
        g.setColor(Color.BLACK)
        g.fillOval(x + eye - 2 , y  - 2, 3, 3)
      case 3 =>
        g.fillArc(x - cs , y - cs, size, size, 210, 300)
        g.setColor(Color.BLACK)
        g.fillOval(x, y - eye, 3, 3)
      case _ =>
        g.fillArc(x - cs , y - cs, size, size, 120, 300)
        g.setColor(Color.BLACK)
        g.fillOval(x  + eye - 2, y - 2, 3, 3)
    }
  }

  private def paintGhost(g: Graphics2D): Unit = {
    g.setColor(getColor)
    val x = xcoord
    val y = ycoord - 1
    // The ghost is 4 pixels smaller than size and drawn one pixel higher than the cell centre.
    val sz = size - 4
    val cs = sz / 2
    // "Feet"
    val q: Float = (sz - 1) / 6f
    // Six q widths span sz - 1 pixels, giving three teeth of two q each. The feet end q + 1 below
    // the circle's lower edge.
    val y2: Float = y + cs + q + 1
    // Upper Part
    g.fillOval(x - cs, y - cs, sz, sz)
    // From the right edge at centre height down to the feet, zigzag left in steps of q, then back
    // up to x - cs + 1 and close. The circle covers the top.
    val shape = new Path2D.Float(Path2D.WIND_EVEN_ODD, 5)
    shape.moveTo(x - cs + sz, y)
    shape.lineTo(x - cs + sz, y2)
    var x2: Float = x - cs + sz - q
    for (i <- 0 to 2) {
      shape.lineTo(x2 ,y2 - q)
      x2 -= q
      shape.lineTo(x2 ,y2)
      x2 -= q
    }
    shape.lineTo(x2 + q, y)
    shape.closePath()
    g.fill(shape)
    // Eyes
    if (size >= 16) {
      g.setColor(Color.WHITE)
      val eye = cs / 2
      g.fillOval(x - eye, y - 1, 3, 3)
      g.fillOval(x + eye - 2, y - 1 , 3, 3)
      g.setColor(Color.BLACK)
      (_direction: @annotation.switch) match {
        case 1 => g.fillRect(x - eye + 2, y + 1, 1, 1)
          g.fillRect(x + eye, y + 1, 1, 1)
        case 2 => g.fillRect(x - eye + 2, y + 1, 1, 1)
          g.fillRect(x + eye - 1, y + 1, 1, 1)
        case 3 => g.fillRect(x - eye + 1, y + 1, 1, 1)
          g.fillRect(x + eye - 1, y + 1, 1, 1)
        case _ => g.fillRect(x - eye + 2, y, 1, 1)
          g.fillRect(x + eye - 1, y, 1, 1)
      }
    }
  }

}
