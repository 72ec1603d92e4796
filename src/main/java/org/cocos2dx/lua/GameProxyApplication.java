/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package org.cocos2dx.lua;

public class GameProxyApplication {

}
