/*
 * Drives a page that opens dialogs in separate windows. Each launch is wrapped in a
 * DialogLauncher, so the wait methods trigger the click themselves. The wait methods return a
 * DialogInfo that holds the dialog's window handle and its parent. The Launch variants only wait.
 * The other variants also switch the driver to the dialog, and waiting for a return switches it
 * back to the parent. Automatic detection and alert handling are covered as well.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import oracle.adf.view.rich.automation.selenium.DialogInfo;
import oracle.adf.view.rich.automation.selenium.DialogLauncher;
import oracle.adf.view.rich.automation.selenium.RichAlert;

import org.junit.Before;
import org.junit.Test;

public class RichWebDriverDialogTest extends RichWebDriverTest
{
  @Before
  public void openPage()
  {
    startupTest("dialog.jspx", "Dialog Page");
  }

  @Test
  public void waitsForDialogsAndTheirReturn()
  {
    // This variant waits for the dialog but leaves the driver on the page, as the title shows, so
    // selectRichDialog must switch to it.
    DialogInfo dialog = waitForRichDialogLaunch(_clickOn("openBtn"));
    assertEquals("Dialog Page", getTitle());
    selectRichDialog(dialog);
    assertEquals("Dialog Window", getTitle());

    // Waiting for a child dialog also switches the driver to it and links it to its parent.
    DialogInfo child = waitForRichChildDialog(_clickOn("childBtn"), dialog);
    assertSame(dialog, child.getParent());
    assertEquals(child.getWindowHandle(), getWebDriver().getWindowHandle());
    sendKeys("dialogInput", " and child");
    click("okBtn");
    // Once the child returns, the driver is back on the parent dialog's window, and the text typed
    // in the child has reached the parent.
    waitForRichDialogReturn(child);
    assertEquals(dialog.getWindowHandle(), getWebDriver().getWindowHandle());
    assertEquals("Received from dialog and child", getElementText("returnOut"));

    // The Launch variant waits without switching, so the driver stays on the parent until the
    // child is selected.
    DialogInfo secondChild = waitForRichChildDialogLaunch(_clickOn("childBtn"), dialog);
    assertEquals(dialog.getWindowHandle(), getWebDriver().getWindowHandle());
    selectRichDialog(secondChild);
    click("okBtn");
    waitForRichDialogReturn(secondChild);
    click("okBtn");
    // Returning from the top dialog puts the driver back on the page, which shows the dialog's own
    // result.
    waitForRichDialogReturn(dialog);
    assertEquals("Dialog Page", getTitle());
    assertEquals("Received from dialog", getElementText("returnOut"));

    // This variant both waits for the dialog and switches to it.
    waitForRichDialog(_clickOn("openBtn"));
    assertEquals("Dialog Window", getTitle());
  }

  @Test
  public void detectsDialogsAutomatically()
  {
    useAutomaticDialogDetection(true);
    click("openBtn");
    assertEquals("Dialog Window", getTitle());
    // With automatic detection the dialog manager tracks the current dialog. Its parent stands for
    // the page and has no parent of its own.
    DialogInfo dialog = getDialogManager().getCurrentDialog();
    assertEquals(dialog.getWindowHandle(), getWebDriver().getWindowHandle());
    assertNull(dialog.getParent().getParent());
    click("okBtn");
    assertEquals("Dialog Page", getTitle());
    assertEquals("Received from dialog", getElementText("returnOut"));

    click("confirmDialogBtn");
    // Accepting the confirm opens the dialog, and detection switches the driver to it.
    getAlert().accept();
    assertEquals("Dialog Window", getTitle());
  }

  @Test
  public void answersAlertsAndConfirms()
  {
    click("alertBtn");
    RichAlert alert = getAlert();
    assertEquals("Hello from the page", alert.getText());
    alert.accept();
    click("confirmBtn");
    getAlert().accept();
    // The page's answer goes to the server, which takes a second; accept returns after it.
    assertEquals("Received accepted", getElementText("confirmOut"));
    click("confirmBtn");
    getAlert().dismiss();
    assertEquals("Received dismissed", getElementText("confirmOut"));
  }

  /**
   * The locator is final so that the anonymous launcher can click it whenever a wait method calls
   * launchDialog.
   */
  private DialogLauncher _clickOn(final String locator)
  {
    return new DialogLauncher()
    {
      public void launchDialog()
      {
        click(locator);
      }
    };
  }
}
