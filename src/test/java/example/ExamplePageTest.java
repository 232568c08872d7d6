package example;

import oracle.adf.view.rich.automation.test.selenium.RichWebDriverTest;

import org.junit.Test;

/**
 * A page test as a test author writes it: JUnit starts and stops the browser around each test.
 */
public class ExamplePageTest extends RichWebDriverTest
{
  @Test
  public void sendsTheNameToTheServer()
  {
    // Opens http://localhost:9080/adf-richclient-test/faces/basic.jspx and verifies its title.
    startupTest("basic.jspx", "Basic Page");
    // The text before the request must differ from the text after it, or the last check could pass
    // without any request reaching the server.
    verifyEquals("text before the request", "Nothing sent", getElementText("ot1"));
    verifyComponentValue("it1", "label", "Name", "label of the name field");

    doType("it1", "Ada");
    // The click waits for the server's answer before it returns.
    click("cb1");
    verifyEquals("text after the request", "Received Ada", getElementText("ot1"));
  }
}
