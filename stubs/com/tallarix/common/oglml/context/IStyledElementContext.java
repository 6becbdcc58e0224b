package com.tallarix.common.oglml.context;

/**
 * Stand-in for the host application's framework: the context that a tag is rendered in. The
 * plug-in only hands it on.
 */
public interface IStyledElementContext<T> {
}
