// Stand-in for Mojang brigadier's CommandExceptionType (host not available here): marker for the kinds of command errors.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
