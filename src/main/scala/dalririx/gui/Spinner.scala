/*
 * Wraps a JSpinner backed by a SpinnerNumberModel and exposes its bounds, step and value as Int.
 * It republishes each Swing change as a scala-swing ValueChanged event, so listeners can react to
 * the spinner.
 */
package dalririx.gui

import scala.swing.Component
import scala.swing.event.ValueChanged
import javax.swing.event.{ChangeEvent, ChangeListener}
import javax.swing.{SpinnerNumberModel, JSpinner}

class Spinner extends Component with ChangeListener {

  /**
   * Lazy because the lazy peer needs the model when it is first built, which can happen before
   * this class's fields are initialised.
   */
  private lazy val numModel = new SpinnerNumberModel

  def maximum: Int = numModel.getMaximum.asInstanceOf[Int]
  def maximum_= (m: Int): Unit = numModel.setMaximum(m)
  def minimum: Int = numModel.getMinimum.asInstanceOf[Int]
  def minimum_= (m: Int): Unit = numModel.setMinimum(m)
  def stepSize: Int = numModel.getStepSize.asInstanceOf[Int]
  def stepSize_= (s: Int): Unit = numModel.setStepSize(s)

  def value: Int = peer.getValue.asInstanceOf[Int]
  def value_=(v: Int): Unit = {
    peer.setValue(v)
  }

  /**
   * The spinner registers itself as the change listener, so every value change reaches
   * stateChanged.
   */
  override lazy val peer: JSpinner = new JSpinner(numModel) with SuperMixin {
    addChangeListener(Spinner.this)
  }

  def stateChanged(e: ChangeEvent): Unit = {
    publish(new ValueChanged(Spinner.this))
  }
}
