/*
 * Turns on the "web" feature when the classpath holds an index file with any extension under
 * /static or /public, returning null when neither is found.
 */
package jmms.spring;

import jmms.engine.Feature;

import leap.lang.resource.Resource;
import leap.lang.resource.Resources;

public class JmmsWebFeature implements Feature {

    @Override
    public String checkEnabled() {
        if(exists("classpath:/static/index.*")) {
            return "web";
        }
        if(exists("classpath:/public/index.*")) {
            return "web";
        }
        return null;
    }

    private boolean exists(String location) {
        // The wildcard pattern may match several resources; the first one that exists gives true,
        // and an empty scan gives false.
        for(Resource resource : Resources.scan(location)) {
            if(resource.exists()){
                return true;
            }
        }
        return false;
    }
}
