package dalririx.utils

import java.awt.Color

/**
 * Colours as the preferences write them: one of the sixteen basic HTML colour names or "#RRGGBB".
 */
object Colors {

  private val named = Seq(
    "black" -> 0x000000, "silver" -> 0xC0C0C0, "gray" -> 0x808080, "white" -> 0xFFFFFF,
    "maroon" -> 0x800000, "red" -> 0xFF0000, "purple" -> 0x800080, "fuchsia" -> 0xFF00FF,
    "green" -> 0x008000, "lime" -> 0x00FF00, "olive" -> 0x808000, "yellow" -> 0xFFFF00,
    "navy" -> 0x000080, "blue" -> 0x0000FF, "teal" -> 0x008080, "aqua" -> 0x00FFFF)

  /**
   * A name ("green", any case) or "#RRGGBB"; null for anything else.
   */
  def getColor(name: String): Color = {
    val s = if (name == null) "" else name.trim.toLowerCase
    named.find(_._1 == s) match {
      case Some((_, rgb)) => new Color(rgb)
      case None if s.length == 7 && s(0) == '#' =>
        try new Color(Integer.parseInt(s.drop(1), 16)) catch { case _: NumberFormatException => null }
      case None => null
    }
  }

  /**
   * The name of the colour if it has one, else "#RRGGBB"; alpha is dropped.
   */
  def colorToString(c: Color): String = {
    val rgb = c.getRGB & 0xFFFFFF
    named.find(_._2 == rgb) match {
      case Some((name, _)) => name
      case None => "#%06X".format(rgb)
    }
  }
}
