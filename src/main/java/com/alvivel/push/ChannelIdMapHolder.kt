/*
 * Holds the single shared ChannelIdMap that push reporting indexes by channel type.
 */
package com.alvivel.push

val channelIdMap = ChannelIdMap()
