/*
 * Declares an empty final class with no members or behavior.
 */
package com.g5e;

public final class ResStub
{
}
