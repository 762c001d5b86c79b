package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.filter.impl.DefaultFactories;

public class FactoriesTest {

  @Test
  public void holderAndPattern() {
    assertTrue(Factories.Holder.instance instanceof DefaultFactories);
    UrlPattern pattern = new UrlPattern("||ads.example^");
    assertEquals("*", pattern.domain);
    assertEquals("||ads.example^", pattern.pattern);
  }
}
