/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.renvavan.diamond.game;

public class ViewListener {
}
