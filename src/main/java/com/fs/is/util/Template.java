package com.fs.is.util;

import java.util.Map;

/**
*  A message template: text holding placeholders of the form ${name}. replace() fills, in one
*  pass, each placeholder whose name is a key of the given map with that key's value (a null
*  value gives an empty string); placeholders of other names stay as they are.
*/
public class Template {
    private String text;

    public Template(String text) {
        this.text = text;
    }

    public void replace(Map values) {
        StringBuffer filled = new StringBuffer();
        int done = 0;
        int start;
        int end;
        while ((start = text.indexOf("${", done)) >= 0 && (end = text.indexOf("}", start)) >= 0) {
            String name = text.substring(start + 2, end);
            filled.append(text.substring(done, start));
            if (values.containsKey(name)) {
                filled.append(values.get(name) == null ? "" : values.get(name).toString());
            }
            else {
                filled.append(text.substring(start, end + 1));
            }
            done = end + 1;
        }
        filled.append(text.substring(done));
        text = filled.toString();
    }

    public String toString() {
        return (text);
    }
}
