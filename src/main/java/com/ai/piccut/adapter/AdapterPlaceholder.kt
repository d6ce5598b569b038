/*
 * Declares an empty class with no members, state or behavior.
 */
package com.ai.piccut.adapter

class AdapterPlaceholder {

}
