/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package com.fenlatra.feedback.viewmodel

class FeedbackViewModelHolder
