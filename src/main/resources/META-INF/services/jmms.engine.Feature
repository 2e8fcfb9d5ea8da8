jmms.spring.JmmsWebFeature
