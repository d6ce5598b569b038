/*
 * Base type for serializable filters that accept or reject one LocalResource on its own.
 */
package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.Serializable;

public abstract class DisplayFilter implements Serializable {

    public abstract boolean matches(LocalResource localResource);
}
