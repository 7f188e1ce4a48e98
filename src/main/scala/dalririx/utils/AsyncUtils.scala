/*
 * Runs a block on an actor while the caller polls every 10 ms until it finishes or t milliseconds
 * pass. The block keeps running after a timeout.
 */
package dalririx.utils

import scala.actors.Actor

object AsyncUtils {

  def timeout[T](t: Long, default: T)(f: => T): T = {

    @volatile var result: Option[T] = None

    Actor.actor {
      result = Some(f)
    }

    val t1 = System.currentTimeMillis + t

    while (System.currentTimeMillis < t1 && result.isEmpty) Thread.sleep(10)

    result.getOrElse(default)

  }

  def timeout(t: Long)(f: => Unit) {

    @volatile var done = false
    Actor.actor {
      f
      done = true
    }

    val t1 = System.currentTimeMillis + t

    while (System.currentTimeMillis < t1 && !done) Thread.sleep(10)

  }

}
