/*
 * Static registry of Spring request mappings and their handlers, kept in insertion order, with a
 * separate set marking which of them are API mappings. getNonApiMappings returns a new ordered
 * copy without the API entries, so callers can change it without touching the registry.
 * SpringRoutes keeps a Leap route collection in step with a map from mapping info to route, so a
 * route added for a mapping can later be removed by that same mapping.
 */
package jmms.spring;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import leap.web.route.Route;
import leap.web.route.Routes;

import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

class SpringHandlerMappings {

    static Map<RequestMappingInfo,Object> allMappings  = new LinkedHashMap<>();
    static Set<RequestMappingInfo>        apiMappings = new HashSet<>();
    static SpringRoutes                   springRoutes;

    static Map<RequestMappingInfo,Object> getNonApiMappings() {
        Map<RequestMappingInfo, Object> map= new LinkedHashMap<>();
        allMappings.forEach((mi, handler) -> {
            if(!apiMappings.contains(mi)) {
                map.put(mi, handler);
            }
        });
        return map;
    }

    static final class SpringRoutes {

        private final Routes                               routes;
        private final Map<RequestMappingInfo,Route> mappings = new HashMap<>();

        public SpringRoutes(Routes routes) {
            this.routes = routes;
        }

        public Routes getRoutes() {
            return routes;
        }

        public void add(RequestMappingInfo info, Route route) {
            mappings.put(info, route);
            routes.add(route);
        }

        public Route remove(RequestMappingInfo info) {

            // A mapping that was never added yields null and leaves the routes untouched.
            Route route = mappings.remove(info);

            if(null != route) {
                routes.remove(route);
            }

            return route;
        }

    }

}
