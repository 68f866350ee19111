/*
 * Declares an empty type with no fields or methods, so it carries no data.
 */
package com.lordenor.search.entity;

public class PackageList {
}
