/*
 * Generic contract pairing an input object with an output object, typed per subclass.
 */
package com.dralavo.venus

abstract class VN2Data<VNI, VNO> {

    abstract fun getInputImage(): VNI

    abstract fun getOutputImage(): VNO

}
