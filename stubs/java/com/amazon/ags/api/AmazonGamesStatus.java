// Stand-in for Amazon GameCircle, a sign-in service that can't be had here.
package com.amazon.ags.api;

/**
 * Empty here, unlike GameCircle's status enum.
 */
public enum AmazonGamesStatus
{
}
