/*
 * Resolves @ConfigProperty strings for CDI injection. The settings file is read once, after the
 * bean is built, and each injection point is then looked up against three sources.
 */
package com.e2e.stingray.common.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

/**
 * CDI producer of settings: a system property of the setting's name wins, then stingray.properties
 * on the classpath, then the injection point's default value.
 */
@ApplicationScoped
public class ConfigPropertyFactory {
    private static final String SETTINGS_FILE = "stingray.properties";

    private final Properties settings = new Properties();

    @PostConstruct
    private void loadSettings() {
        // A missing resource leaves settings empty, so only system properties and defaults apply.
        // A failed read aborts bean creation.
        try (InputStream in = ConfigPropertyFactory.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + SETTINGS_FILE, e);
        }
    }

    @Produces
    @ConfigProperty
    public String getProperty(InjectionPoint injectionPoint) {
        ConfigProperty property = injectionPoint.getAnnotated().getAnnotation(ConfigProperty.class);
        // The file value, or else defaultValue, is passed as System.getProperty's fallback, so
        // -Dmongo.db.name=x overrides a mongo.db.name entry in the file.
        return System.getProperty(property.value(), settings.getProperty(property.value(), property.defaultValue()));
    }
}
