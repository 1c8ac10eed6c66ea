/*
 * Declares one method through which a component injects a MainActivity instance.
 */
package com.renbelio.operator;

public interface MainActivity_GeneratedInjector {

  void injectMainActivity(MainActivity mainActivity);
}
