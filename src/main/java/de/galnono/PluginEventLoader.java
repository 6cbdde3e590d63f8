/*
 * Discovers at run time the cancellable event classes available in the Bukkit and Paper event
 * packages. For each package it asks the context class loader for every resource at the package
 * path and lists class names from plain directories or from jar files. It then loads each class
 * and keeps it if it is a non-interface Event subclass that is Cancellable and has a public static
 * getHandlerList method. Failures are handled per class, so one bad class does not stop the scan.
 */
package de.galnono;

import com.google.inject.Singleton;

import de.galnono.guice.interfaces.EventLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

@Singleton
public class PluginEventLoader implements EventLoader {
    private static final Logger LOGGER = Logger.getLogger(PluginEventLoader.class.getName());
    private static final String GET_HANDLER_LIST_METHOD = "getHandlerList";

    @Override
    public Set<Class<? extends Event>> loadAvailableEvents() {
        Set<Class<? extends Event>> availableEvents = ConcurrentHashMap.newKeySet();

        loadEventsFromPackage("org.bukkit.event", availableEvents);
        // Both packages feed the same set, so a class found through several resources is kept
        // once.
        loadEventsFromPackage("io.papermc.paper.event", availableEvents);

        return availableEvents;
    }

    protected void loadEventsFromPackage(String packageName, Set<Class<? extends Event>> availableEvents) {
        Set<String> classNames = findAllClassNamesInPackage(packageName);
        processClassNames(classNames, availableEvents);
    }

    protected Set<String> findAllClassNamesInPackage(String packageName) {
        Set<String> classNames = ConcurrentHashMap.newKeySet();
        // Several class path entries can hold the same package, so every matching resource is
        // walked.
        Enumeration<URL> resources = getResourcesForPackage(packageName);

        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();

            // Resources with any other protocol are skipped without a log entry.
            if (isFileProtocol(resource)) {
                classNames.addAll(findClassesInDirectoryResource(resource, packageName));
            } else if (isJarProtocol(resource)) {
                classNames.addAll(findClassesInJarResource(resource, packageName));
            }
        }

        return classNames;
    }

    protected Enumeration<URL> getResourcesForPackage(String packageName) {
        String path = packageName.replace('.', '/');
        try {
            return Thread.currentThread().getContextClassLoader().getResources(path);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error loading resources for package: " + packageName, e);
            // A failure to list resources aborts the whole scan rather than returning a partial
            // result.
            throw new RuntimeException(e);
        }
    }

    protected boolean isFileProtocol(URL resource) {
        return "file".equals(resource.getProtocol());
    }

    protected boolean isJarProtocol(URL resource) {
        return "jar".equals(resource.getProtocol());
    }

    protected Set<String> findClassesInDirectoryResource(URL resource, String packageName) {
        Set<String> classNames = ConcurrentHashMap.newKeySet();

        try {
            // URL-encoded paths, such as a space written as %20, are decoded so the File points at
            // the real directory.
            File dir = new File(URLDecoder.decode(resource.getFile(), "UTF-8"));
            findClassesInDirectory(dir, packageName, classNames);
        } catch (UnsupportedEncodingException ex) {
            LOGGER.log(Level.SEVERE, "Encoding error processing file resource", ex);
        }

        return classNames;
    }

    protected void findClassesInDirectory(File directory, String packageName, Set<String> classNames) {
        File[] files = directory.listFiles();
        // listFiles returns null for a path that is not a readable directory, and that resource
        // then adds nothing.
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories extend the package name, so directory block under
                // org/bukkit/event yields package org.bukkit.event.block.
                findClassesInDirectory(
                        file,
                        packageName + "." + file.getName(),
                        classNames);
            } else if (file.getName().endsWith(".class")) {
                // Strips the six-character ".class" suffix, so BlockBreakEvent.class in package
                // org.bukkit.event.block becomes org.bukkit.event.block.BlockBreakEvent.
                String className = packageName + "."
                        + file.getName().substring(0, file.getName().length() - 6);
                classNames.add(className);
            }
        }
    }

    protected Set<String> findClassesInJarResource(URL resource, String packageName) {
        Set<String> classNames = ConcurrentHashMap.newKeySet();
        String path = packageName.replace('.', '/');

        String jarPath;
        try {
            // A jar resource path looks like file:/libs/api.jar!/org/bukkit/event; skipping the
            // five characters of "file:" and cutting at "!" leaves /libs/api.jar.
            jarPath = URLDecoder.decode(
                    resource.getPath().substring(5, resource.getPath().indexOf("!")),
                    "UTF-8"
            );
        } catch (UnsupportedEncodingException e) {
            LOGGER.log(Level.SEVERE, "Error decoding JAR path", e);
            return classNames;
        }

        try (JarFile jar = new JarFile(jarPath)) {
            Enumeration<JarEntry> entries = jar.entries();

            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();

                // startsWith on the package path also accepts subpackages, and nested classes such
                // as Outer$Inner.class are listed too.
                if (name.startsWith(path) && name.endsWith(".class") && !entry.isDirectory()) {
                    // Slashes become dots and the trailing ".class" is cut, so
                    // org/bukkit/event/Event.class becomes org.bukkit.event.Event.
                    String className = name.replace('/', '.')
                            .substring(0, name.length() - 6);
                    classNames.add(className);
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error processing JAR file", e);
        }

        return classNames;
    }

    protected void processClassNames(@NotNull Set<String> classNames,
                                     Set<Class<? extends Event>> availableEvents) {
        for (String className : classNames) {
            // Any class name containing "Template" is skipped before loading.
            if (className.contains("Template")) continue;

            try {
                // tryLoadClass returns null instead of throwing, so classes that fail to load or
                // link are dropped without a log entry.
                Class<?> clazz = tryLoadClass(className);
                if (clazz != null && isValidEventClass(clazz)) {
                    // The unchecked cast holds because isValidEventClass has confirmed that Event
                    // is assignable from the class.
                    availableEvents.add((Class<? extends Event>) clazz);
                }
            } catch (Exception | LinkageError e) {
                LOGGER.log(Level.WARNING, "Error processing class " + className, e);
            }
        }
    }

    protected Class<?> tryLoadClass(String className) {
        try {
            return Class.forName(className);
        } catch (Exception | LinkageError e) {
            // Ignore classes that can't be loaded
            return null;
        }
    }

    protected boolean isValidEventClass(Class<?> clazz) {
        if (!Event.class.isAssignableFrom(clazz)) return false;
        if (clazz.isInterface()) return false;
        // Events that are not Cancellable are excluded even when every other check passes.
        if (!Cancellable.class.isAssignableFrom(clazz)) return false;

        try {
            // getMethod finds only public methods, inherited ones included; a missing or
            // non-static getHandlerList rejects the class.
            Method getHandlerListMethod = clazz.getMethod(GET_HANDLER_LIST_METHOD);
            return Modifier.isStatic(getHandlerListMethod.getModifiers());
        } catch (NoSuchMethodException ignored) {
            return false;
        }
    }
}
