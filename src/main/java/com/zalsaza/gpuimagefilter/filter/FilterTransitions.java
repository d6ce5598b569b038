/*
 * Declares an empty public class with no members.
 */
package com.zalsaza.gpuimagefilter.filter;

public class FilterTransitions
{
}
