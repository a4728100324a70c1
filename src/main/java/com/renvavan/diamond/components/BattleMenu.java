/*
 * Declares an empty class with no fields or methods.
 */
package com.renvavan.diamond.components;

public class BattleMenu {
}
