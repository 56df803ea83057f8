package com.e2e.stingray.core.integration;

import com.e2e.stingray.common.configuration.ConfigProperty;

import java.util.Arrays;

import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.camel.component.sjms.SjmsComponent;

/**
 * CDI producer of the "sjms" Camel component, connected to the ActiveMQ broker of the settings.
 */
public class SjmsComponentFactory {
    @Inject
    @ConfigProperty("jms.broker.url")
    private String brokerUrl;

    @Produces
    @Named("sjms")
    @Singleton
    public SjmsComponent createSjmsComponent() {
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(brokerUrl);
        // message bodies are this project's messages and models, and the collections of replies
        connectionFactory.setTrustedPackages(Arrays.asList("com.e2e.stingray", "java.util", "java.lang"));
        SjmsComponent component = new SjmsComponent();
        component.setConnectionFactory(connectionFactory);
        return component;
    }
}
