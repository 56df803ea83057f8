package com.e2e.stingray.core.integration;

import java.io.Serializable;

/**
 * Marks the objects that are sent as JMS message bodies.
 */
public interface Message extends Serializable {
}
