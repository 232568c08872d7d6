package oracle.adf.view.rich.automation.selenium;

import org.openqa.selenium.Alert;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.security.Credentials;

/**
 * An alert, confirm or prompt of a rich page. Accepting or dismissing it lets the page go on, so
 * both wait for the server requests that the page's answer starts.
 */
public class RichAlert
  implements Alert
{
  /**
   * @param webDriver the driver whose page shows the alert
   * @param alert the alert as the driver gives it
   * @param detectDialogs whether the server wait follows dialogs that open or close
   */
  public RichAlert(WebDriver webDriver, Alert alert, boolean detectDialogs)
  {
    _webDriver = webDriver;
    _alert = alert;
    _detectDialogs = detectDialogs;
  }

  public void dismiss()
  {
    _alert.dismiss();
    // Waits after the answer, because the page cannot go on while the alert is open.
    RichWebDrivers.waitForServer(_webDriver, _SERVER_TIMEOUT, _detectDialogs);
  }

  public void accept()
  {
    _alert.accept();
    RichWebDrivers.waitForServer(_webDriver, _SERVER_TIMEOUT, _detectDialogs);
  }

  public String getText()
  {
    return _alert.getText();
  }

  public void sendKeys(String keysToSend)
  {
    // No server wait here: typing into a prompt does not answer it.
    _alert.sendKeys(keysToSend);
  }

  public void setCredentials(Credentials credentials)
  {
    _alert.setCredentials(credentials);
  }

  public void authenticateUsing(Credentials credentials)
  {
    _alert.authenticateUsing(credentials);
  }

  private final WebDriver _webDriver;
  private final Alert     _alert;
  private final boolean   _detectDialogs;

  /**
   * The same as the default server timeout of the rich tests.
   */
  private static final long _SERVER_TIMEOUT = 40000L;
}
