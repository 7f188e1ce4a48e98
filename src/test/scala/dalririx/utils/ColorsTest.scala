package dalririx.utils

import java.awt.Color

import org.junit.Assert._
import org.junit.Test

class ColorsTest {

  @Test def namesAndHexReadBackEqual(): Unit = {
    for (c <- Seq(new Color(0x008000), Color.white, new Color(0x0033AA), new Color(0xCC6600))) {
      assertEquals(c, Colors.getColor(Colors.colorToString(c)))
    }
    assertEquals("green", Colors.colorToString(Colors.getColor("Green")))
    assertEquals("#0033AA", Colors.colorToString(Colors.getColor("#0033aa")))
  }

  @Test def unknownNameGivesNull(): Unit = {
    assertNull(Colors.getColor("greenish"))
    assertNull(Colors.getColor("#12345"))
  }
}
