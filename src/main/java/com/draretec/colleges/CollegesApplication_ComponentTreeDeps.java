/*
 * Empty final class that declares no fields or methods.
 */
package com.draretec.colleges;

public final class CollegesApplication_ComponentTreeDeps {
}
