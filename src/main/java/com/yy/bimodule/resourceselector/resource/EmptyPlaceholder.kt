/*
 * An empty class with no members, state or behavior.
 */
package com.yy.bimodule.resourceselector.resource

class EmptyPlaceholder
