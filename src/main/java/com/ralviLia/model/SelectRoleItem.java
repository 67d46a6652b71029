/*
 * Empty model type with no fields or methods of its own.
 */
package com.ralviLia.model;

public class SelectRoleItem {
}
