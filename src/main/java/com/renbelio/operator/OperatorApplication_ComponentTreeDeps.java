/*
 * Empty final class with no members or state, used only as a marker.
 */
package com.renbelio.operator;

public final class OperatorApplication_ComponentTreeDeps {

}
