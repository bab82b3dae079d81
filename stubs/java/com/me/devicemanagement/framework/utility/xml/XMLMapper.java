// Stands in for the host server's framework: fills an annotated XMLTag model from an XML file.
package com.me.devicemanagement.framework.utility.xml;

import com.me.devicemanagement.framework.utility.file.FileX;
import com.me.devicemanagement.framework.utility.log.LoggerX;
import com.me.devicemanagement.framework.utility.xml.meta.Attr;
import com.me.devicemanagement.framework.utility.xml.meta.Optional;
import com.me.devicemanagement.framework.utility.xml.meta.Tag;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A field marked Attr is read from the attribute of that name (else the field's name). Every other
 * public non-static field whose type, or array component type, is an XMLTag is read from the
 * direct child elements named by the field's Tag, else the type's Tag, else the field's name: an
 * array takes all of them in order, any other field the single one. Other fields are ignored.
 * Absent attributes and elements are errors unless marked Optional; absent optional ones leave
 * the field as it is, except that an optional array becomes empty. Each filled tag is validated
 * after its children. Errors name the path, e.g. "a.xml:wintre/groups/major_group[1]/@name".
 */
public class XMLMapper {

    public static XMLTag map(LoggerX logger, FileX file, XMLTag model) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.requiresExist()).getDocumentElement();
        Tag tag = model.getClass().getAnnotation(Tag.class);
        if (tag != null && !tag.value().isEmpty() && !tag.value().equals(root.getTagName())) {
            throw new IllegalArgumentException(file.getName() + " : root element is <" + root.getTagName() + ">, expected <" + tag.value() + ">");
        }
        logger.debug("Reading " + file + " into " + model.getClass().getName());
        fill(model, root, file.getName() + ":" + root.getTagName(), new ArrayList<>());
        return model;
    }

    private static void fill(XMLTag tag, Element element, String path, List<XMLTag> ancestors) throws ReflectiveOperationException {
        ancestors.add(tag);
        for (Field field : tag.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Class<?> type = field.getType().isArray() ? field.getType().getComponentType() : field.getType();
            boolean optional = field.isAnnotationPresent(Optional.class) || type.isAnnotationPresent(Optional.class);
            Attr attr = field.getAnnotation(Attr.class);
            if (attr != null) {
                String name = attr.value().isEmpty() ? field.getName() : attr.value();
                if (element.hasAttribute(name)) {
                    field.set(tag, parse(element.getAttribute(name), type, path + "/@" + name));
                } else if (!optional) {
                    throw new IllegalArgumentException("Missing attribute " + path + "/@" + name);
                }
                continue;
            }
            if (!XMLTag.class.isAssignableFrom(type)) {
                continue;
            }
            String name = elementName(field, type);
            List<Element> children = new ArrayList<>();
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
                    children.add((Element) node);
                }
            }
            if (children.isEmpty() && !optional) {
                throw new IllegalArgumentException("Missing element " + path + "/" + name);
            }
            if (field.getType().isArray()) {
                Object array = Array.newInstance(type, children.size());
                for (int i = 0; i < children.size(); i++) {
                    Array.set(array, i, child(type, children.get(i), path + "/" + name + "[" + i + "]", ancestors));
                }
                field.set(tag, array);
            } else if (children.size() > 1) {
                throw new IllegalArgumentException("More than one element " + path + "/" + name);
            } else if (children.size() == 1) {
                field.set(tag, child(type, children.get(0), path + "/" + name, ancestors));
            }
        }
        ancestors.remove(ancestors.size() - 1);
        Validation validation = tag.validate();
        if (!validation.isPassed()) {
            throw new IllegalArgumentException("Invalid " + path + " : " + validation.getMessage());
        }
    }

    private static String elementName(Field field, Class<?> type) {
        Tag fieldTag = field.getAnnotation(Tag.class);
        Tag typeTag = type.getAnnotation(Tag.class);
        if (fieldTag != null && !fieldTag.value().isEmpty()) {
            return fieldTag.value();
        }
        return typeTag != null && !typeTag.value().isEmpty() ? typeTag.value() : field.getName();
    }

    /**
     * Builds the child; a non-static inner class gets the nearest ancestor of its enclosing class.
     */
    private static XMLTag child(Class<?> type, Element element, String path, List<XMLTag> ancestors) throws ReflectiveOperationException {
        Class<?> outer = Modifier.isStatic(type.getModifiers()) ? null : type.getEnclosingClass();
        XMLTag child;
        if (outer == null) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            child = (XMLTag) constructor.newInstance();
        } else {
            Object enclosing = null;
            for (int i = ancestors.size() - 1; i >= 0 && enclosing == null; i--) {
                enclosing = outer.isInstance(ancestors.get(i)) ? ancestors.get(i) : null;
            }
            if (enclosing == null) {
                throw new IllegalArgumentException("No enclosing " + outer.getName() + " for " + path);
            }
            Constructor<?> constructor = type.getDeclaredConstructor(outer);
            constructor.setAccessible(true);
            child = (XMLTag) constructor.newInstance(enclosing);
        }
        fill(child, element, path, ancestors);
        return child;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(String text, Class<?> type, String path) {
        try {
            if (type == String.class) {
                return text;
            } else if (type == int.class || type == Integer.class) {
                return Integer.valueOf(text.trim());
            } else if (type == long.class || type == Long.class) {
                return Long.valueOf(text.trim());
            } else if ((type == boolean.class || type == Boolean.class) && text.trim().matches("(?i)true|false")) {
                return Boolean.valueOf(text.trim());
            } else if (type.isEnum()) {
                return Enum.valueOf((Class<? extends Enum>) type, text.trim());
            }
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("Bad value for " + path + " : " + text, ex);
        }
        throw new IllegalArgumentException("Bad value for " + path + " : " + text + " (" + type.getSimpleName() + ")");
    }
}
