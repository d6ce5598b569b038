/*
 * Empty class with no fields or methods; creating it does nothing.
 */
package com.alvivel.push

class PushChannelPlaceholder {


}
