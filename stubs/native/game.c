/* Stand-in for the game engine libgame (not available): it binds the native methods the Java
 * side declares and prints each call that reaches the engine with its arguments. */
#include <jni.h>
#include <stdio.h>
