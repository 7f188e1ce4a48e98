package dalririx.xgui

import java.awt.FlowLayout
import java.awt.event.{ActionEvent, ActionListener}
import javax.swing.{BorderFactory, Icon, JButton, JLabel, JPanel, JTabbedPane}

import scala.swing.TabbedPane

/**
  * Tabbed pane whose tabs show their title beside a close button.
  */
class ExtTabbedPane extends TabbedPane {

  /**
    * The title and close button of one tab.
    */
  private class TabHeader(title: String) extends JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {
    val label = new JLabel(title)
    setOpaque(false)
    label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6))
    add(label)
    add(new JButton("\u00d7") {
      setBorder(BorderFactory.createEmptyBorder())
      setContentAreaFilled(false)
      setFocusable(false)
      addActionListener(new ActionListener {
        def actionPerformed(e: ActionEvent): Unit = closeTab(peer.indexOfTabComponent(TabHeader.this))
      })
    })
  }

  override lazy val peer: JTabbedPane = new JTabbedPane with SuperMixin {
    override def insertTab(title: String, icon: Icon, component: java.awt.Component, tip: String, index: Int): Unit = {
      super.insertTab(title, icon, component, tip, index)
      setTabComponentAt(index, new TabHeader(title))
    }

    // The header follows page.title, which sets the title here.
    override def setTitleAt(index: Int, title: String): Unit = {
      super.setTitleAt(index, title)
      getTabComponentAt(index) match {
        case header: TabHeader => header.label.setText(title)
        case _ =>
      }
    }
  }

  /**
    * Called by the close button of a tab; removes the page.
    * @param index the index of the tab
    */
  def closeTab(index: Int): Unit = pages.remove(index)
}
