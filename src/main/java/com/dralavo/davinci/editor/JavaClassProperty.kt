package com.dralavo.davinci.editor

/**
 * 标准库 [javaClass] 扩展属性的引用
 */
internal val javaClassReference = Any::javaClass
