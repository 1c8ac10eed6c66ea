/*
 * Declares one method through which a component injects an OperatorApplication instance.
 */
package com.renbelio.operator;

public interface OperatorApplication_GeneratedInjector {

  void injectOperatorApplication(OperatorApplication operatorApplication);
}
