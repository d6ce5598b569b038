/*
 * Empty class with no members, declared next to PushNet in the same package.
 */
package com.alvivel.push.net

class PushNetStub
