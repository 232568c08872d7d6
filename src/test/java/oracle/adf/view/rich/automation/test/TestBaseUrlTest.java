/*
 * Checks how RichWebDriverTest builds a page URL from a TestConfig. The four-argument config
 * supplies both path roots, and the two-argument config falls back to default roots. An empty port
 * and empty or null roots are left out of the URL. An empty page name is refused with
 * IllegalStateException.
 */
package oracle.adf.view.rich.automation.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import oracle.adf.view.rich.automation.test.selenium.RichWebDriverTest;

import org.junit.Test;

public class TestBaseUrlTest
{
  @Test
  public void buildsUrlFromTheConfig()
  {
    assertEquals("http://localhost:9080/shop/app/cart.jspx",
                 new RichWebDriverTest(new TestConfig("shop", "app", "cart.jspx", "Cart")).buildUrl());
    assertEquals("http://localhost:9080/adf-richclient-test/faces/index.jspx",
                 new RichWebDriverTest(new TestConfig("index.jspx", "Index")).buildUrl());
  }

  @Test
  public void leavesOutEmptyPortAndRoots()
  {
    // The port is static and shared by every test in the JVM, so it is put back in finally for the
    // tests that follow.
    TestBase.setPort("");
    try
    {
      assertEquals("http://localhost/page.jspx",
                   new RichWebDriverTest(new TestConfig(null, "", "page.jspx", "Page")).buildUrl());
    }
    finally
    {
      TestBase.setPort("9080");
    }
  }

  @Test
  public void refusesAnEmptyPageName()
  {
    try
    {
      new RichWebDriverTest(new TestConfig("", "Title")).buildUrl();
      throw new AssertionError("a URL was built without a page");
    }
    catch (IllegalStateException e)
    {
      assertTrue(e.getMessage().contains("PAGE NAME cannot be null or empty"));
    }
  }
}
