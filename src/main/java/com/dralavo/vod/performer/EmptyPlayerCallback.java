/*
 * Implements PlayerAuxListener without declaring any members, so it adds no behavior of its own.
 */
package com.dralavo.vod.performer;

import x2.PlayerAuxListener;

class EmptyPlayerCallback implements PlayerAuxListener {

}
