package com.e2e.stingray.core.data.model;

import java.io.Serializable;

/**
 * Base of the stored models; serializable, since models also travel in JMS replies.
 */
public abstract class Model implements Serializable {
}
