/*
 * Runs a page test on the default iOS Safari browser, which is driven remotely. The page URL must
 * therefore carry this machine's network address instead of localhost.
 */
package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import oracle.adf.view.rich.automation.test.Browser;

import org.junit.Test;
import org.openqa.selenium.remote.RemoteWebDriver;

public class IOSWebDriverTest extends RichWebDriverTest
{
  public IOSWebDriverTest()
  {
    setBrowser(Browser.DEFAULT_IOS_SAFARI);
  }

  @Test
  public void drivesTheDeviceEndpoint() throws Exception
  {
    // The device cannot reach "localhost" of this machine, so the page URL names its address.
    startupTest("basic.jspx", "Basic Page");
    assertTrue(getWebDriver() instanceof RemoteWebDriver);
    // The expected host is this machine's own address, followed by the usual port and path.
    assertEquals("http://" + InetAddress.getLocalHost().getHostAddress() + ":9080/adf-richclient-test/faces/basic.jspx",
                 getBrowserUrl());
    click("cb1");
    // The click sends the input's initial value, and the answer arrives before the assertion runs.
    assertEquals("Received Initial", getElementText("ot1"));
  }
}
