/*
 * Loads framework settings from lafw.xml in the conf directory named by the laf.home system
 * property, and keeps them two ways: as a DOM for XPath queries through LWXmlUtils, and as a
 * static map from slash-separated element paths to trimmed text. getInstance creates one shared
 * instance lazily. Its constructor parses the file and init maps it, then parses, maps and merges
 * into the DOM the file named by the src entry of each non-lafw root child. refresh repeats this
 * on the same instance and notifies Observable listeners. The typed getters read the map, and the
 * other getters query the DOM.
 */
package lafx.ws.core.config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;

import lafx.ws.core.log.LWLogUtils;
import lafx.ws.support.xml.LWShowDomTree;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * LWConfiguration Özellikleri:
 * <p> LWXmlUtils şablonuyla birlikte çalışır. Xpath işlemlerinde sorgu
 * şablonlarından yardım alır.</p>
 * <p> LWConfiguration yapısıyla birlikte çalışan üyeler:
 * LWLogUtils,LWXmlUtils,LWShowDomTree
 * LWLogUtils : Sınıflardan meydana gelen hatalar bu metot ile biçimlendirilir.
 * LWLogUtils.toDefaultLogForm(...)
 * LWShowDomTree : laf.home ait conf/dom.xml dosyasında configuration DOMu
 * kaydeddilebilir.
 */
public class LWConfiguration extends Observable {

  /** LWConfiguration tarafından ihtiyaç duyulan xml yardımcı araçlar bu
   * objede yönlendirilir. */
  private LWXmlUtils utils;
  /** Konfigürasyon Nesnesinin tutulan DOM */
  private Document doc;

  /**
   * Created lazily by getInstance; it stays null after a failed load, so the next getInstance call
   * tries again.
   */
  private static LWConfiguration instance = null;
  /** laf_home sistem degişkeni saklanır. */
  private static String laf_home = null;
  /**
   * Name of the main configuration file; it is resolved inside laf.home/conf and is also quoted in
   * several error messages of this class.
   */
  private static final String default_file_name = "lafw.xml";
  /**
   * Static, so it is shared by every instance; each init call replaces it with a new map, so keys
   * from an earlier load are gone after refresh. Keys look like conf/module<db>/url with no
   * leading slash, and values are trimmed text with #home expanded.
   */
  private static LinkedHashMap configurationMap = new LinkedHashMap();
  /**
   * Separator between path segments, used both for map keys and for the XPath expressions built in
   * getElementCount, getAttribute and getArray.
   */
  private static char DELIM = '/';

  /**
   * laf.home altındaki conf dizininde verilen dosyanın tam yolunu döndürür.
   * Dosya yoksa LWConfigurationException fırlatır.
   */
  public static String getConfFileLocation(String conf_file_name) throws
      LWConfigurationException {
    File fLafHome = null, fConfFile = null;
    try {
      // The property is read again on every call and stored in laf_home, so getLafHome and the
      // #home expansion only see a value once this method has run.
      laf_home = System.getProperty("laf.home");
      fLafHome = new File(laf_home, "conf");
      fConfFile = new File(fLafHome, conf_file_name);
      if (!fConfFile.exists()) {
        throw new Exception();
      }
      return fConfFile.getAbsolutePath();
    }
    catch (Exception e) {
      // Any failure, including the missing-file case above, is logged and reported as
      // LAFW_CNF_000, and the caught exception is not attached as a cause.
      System.err.println(
          LWLogUtils.
          toDefaultLogForm("LWConfiguration",
			   "getConfFileLocation(" + fConfFile + ")",
					"LAFW_CNF_000",
	                                "Check the " + default_file_name + " file location"));
      throw new LWConfigurationException("LAFW_CNF_000",
                                  "Check the " + default_file_name + " file location");
    }
  }

  /**
   * Returns null until getConfFileLocation has run, which getInstance and refresh both do.
   */
  public static String getLafHome() {
    return laf_home;
  }

  /**
   * Synchronized on the class so that concurrent first calls build one instance; later calls
   * return the cached instance without reading the file again.
   */
  public static synchronized LWConfiguration getInstance() throws
      LWConfigurationException {

    try {
      if (instance == null) {
        instance = new LWConfiguration(getConfFileLocation(default_file_name), false);
      }
      return instance;
    }
    catch (LWConfigurationException e) {
      System.err.println(
          LWLogUtils.toDefaultLogForm("LWConfiguration", "getInstance()",
                                      "LAFW_CNF_001", "Error on loading Configuration Instance"));

      // e is either a LAFW_CNF_000 from getConfFileLocation or a LAFW_CNF_003 from the
      // constructor, and it stays attached as the cause.
      throw new LWConfigurationException("LAFW_CNF_001",
                                         "Error on loading Configuration Instance", e);
    }
  }

  /**
   * <p>DOM üzerinden configurationMap oluşturur; kök altındaki her öğenin
   * "src" ile belirtilen dosyası ayrıştırılıp bu öğenin altına eklenir.</p>
   * @param dom Configuration olarak tutulacak DOM
   */
  private void init(Document dom) throws LWConfigurationException {
    utils = LWXmlUtils.getImpl();
    doc = dom;
    // The map is replaced before mapping starts, so no key from an earlier load, included files'
    // keys among them, survives a refresh.
    configurationMap = new LinkedHashMap();
    Node docElement = dom.getDocumentElement();
    if (docElement == null) {
      System.err.println(
          LWLogUtils.toDefaultLogForm("LWConfiguration", "init(Document doc)",
                                      "LAFW_CNF_002",
                                      "Error on initiating DOM : Check the root element of " +
                                      default_file_name + " document"));

      throw new LWConfigurationException("LAFW_CNF_002",
                                         "Error on initiating DOM : Check the root element of " +
                                         default_file_name + " document");
    }
    // The main file is mapped before the included content is merged into its DOM, so included
    // content is mapped only once, under the include prefix built below.
    createConfigurationMap(docElement);
    NodeList nodelist = docElement.getChildNodes();
    String docTag = docElement.getNodeName();
    for (int i = 0; i < nodelist.getLength(); i++) {
      Node child = nodelist.item(i);
      // Each element child of the root other than lafw is treated as an include and must carry at
      // least one attribute; its first attribute value becomes the <...> segment. Example: <module
      // id="db"> under root <conf> gives the prefix conf/module<db>.
      if (!child.getNodeName().equals("lafw") && child.getNodeType() == Node.ELEMENT_NODE) {
        String elem = child.getNodeName();
        String childTag = child.getAttributes().item(0).getNodeValue();
        // Reads conf/module<db>/src and conf/module<db>/validate from the map just built; a
        // missing validate entry comes back as the empty string, which new Boolean turns into
        // false.
        String src = get(docTag + DELIM + elem + "<" + childTag + ">" + DELIM +
                         "src");
        String validate = get(docTag + DELIM + elem + "<" + childTag + ">" +
                              DELIM +
                              "validate");

        Document dom_ = parsing(src, new Boolean(validate).booleanValue());
        // The included root's own name is left out of the keys: its children are mapped directly
        // under the include prefix, so a <url> child gives conf/module<db>/url.
        createConfigurationMap(dom_.getDocumentElement(), docTag + DELIM + elem + "<" +
                               childTag + ">");
        NodeList domElem = dom_.getDocumentElement().getChildNodes();
        int childLength = domElem.getLength();
        for (int j = 0; j < childLength; j++) {
          // importNode copies the already mapped nodes, which carry the expanded #home values,
          // into the main document, so XPath queries on doc find them under the include element.
          Node nd = doc.importNode(domElem.item(j), true);
          nodelist.item(i).appendChild(nd);
        }
      }
    }
  }

  /**
   * <p> "validating" parametresi kullanılmaz; ana konfigürasyon dosyası her zaman
   * doğrulamasız ayrıştırılır.</p>
   */
  private LWConfiguration(String name, boolean validating) throws
		  LWConfigurationException {
    try {
      doc = parsing(name, false);
      init(doc);
    }
    catch (Exception e) {
      // Any failure in parsing or init, including an included file that cannot be read, ends up
      // here as LAFW_CNF_003 with the cause attached.
      System.err.println(
				LWLogUtils.toDefaultLogForm("LWConfiguration", "LWConfiguration(String name, boolean validating)",
                                      "LAFW_CNF_003", "Error on parsing : Check the " +
                                      default_file_name));

      throw new LWConfigurationException("LAFW_CNF_003",
                                         "Error on parsing : Check the " +
                                         default_file_name, e);
    }
  }

  private static void createConfigurationMap(Node root) throws
      LWConfigurationException {
    // The root's own name becomes the first segment of every key, so root <conf> gives keys that
    // start with conf.
    createConfigurationMap(root, root.getNodeName());
  }

  /**
   * Walks the subtree depth-first and adds one map entry for each non-blank text or CDATA node,
   * keyed by the header built on the way down.
   */
  private static void createConfigurationMap(Node root, String header) throws
      LWConfigurationException {

    try {
      short nodetype = root.getNodeType();
      if (nodetype == Node.ELEMENT_NODE) {
        NodeList nodelist = root.getChildNodes();
        if (nodelist != null) {
          int len = nodelist.getLength();
          for (int i = 0; i < len; i++) {
            Node item = nodelist.item(i);
            String nodeName = item.getNodeName();
            short itemNodeType = item.getNodeType();
            String nodeValue = item.getNodeValue();
            NamedNodeMap attributes = item.getAttributes();
            // An element with attributes is walked once per attribute, each time with that
            // attribute's value appended, so <db id="a" type="b"> maps its children under both
            // db<a> and db<b>.
            if (attributes != null && attributes.getLength() > 0) {
              int attLength = attributes.getLength();
              for (int j = 0; j < attLength; j++) {
                createConfigurationMap(item,
                                       header + DELIM + nodeName + "<" +
                                       attributes.item(j).getNodeValue() + ">");
              }
            }
            else {
              // compareWhiteSpace is true when the text holds a non-whitespace character, so such
              // text keeps the parent header and is stored under the element's own path; blank
              // text falls through to the else branch and is skipped later.
              if (itemNodeType == Node.TEXT_NODE &&
                  compareWhiteSpace(nodeValue)) {
                createConfigurationMap(item, header);
              }
              else {
                // Elements without attributes add their name; CDATA nodes add #cdata-section,
                // which the CDATA branch strips off again; comments and other node types recurse
                // but match no branch and add nothing.
                createConfigurationMap(item, header + DELIM + nodeName);
              }
            }
          }
        }
      }
      else if (nodetype == Node.TEXT_NODE) {
        String nodeValue = root.getNodeValue();
        if (nodeValue != null && (compareWhiteSpace(nodeValue))) {
          // The value is trimmed before storing, so the map and the DOM hold the same text; stored
          // values are never blank, and so get returns an empty string only for a missing key.
          nodeValue = nodeValue.trim();
          if (nodeValue.matches(".*\\#home.*")) {
            // Only the first #home is replaced. Backslashes in laf_home become forward slashes,
            // which also keeps replaceFirst from reading them as escapes; a null laf_home throws
            // here and surfaces as LAFW_CNF_004.
            nodeValue = nodeValue.replaceFirst("\\#home", laf_home.replaceAll("\\\\", "/"));
          }
          // Writing the trimmed, expanded value back into the DOM keeps the XPath getters
          // consistent with get.
          root.setNodeValue(nodeValue);
          // A later text node with the same path overwrites the earlier value, while the
          // LinkedHashMap keeps the key at its first insertion position.
          configurationMap.put(header, nodeValue);
        }
      }
      else if (nodetype == Node.CDATA_SECTION_NODE) {
        String nodeValue = root.getNodeValue();
        if (nodeValue != null && (compareWhiteSpace(nodeValue))) {
          nodeValue = nodeValue.trim();
          // Here the header ends in /#cdata-section; cutting one character before #cdata drops
          // that segment and its slash, so conf/sql/#cdata-section becomes conf/sql and CDATA is
          // keyed like plain text.
          String CDATA_HEADER = header.substring(0,
              (header.indexOf("#cdata") - 1));
          if (nodeValue.matches(".*\\#home.*")) {
            nodeValue = nodeValue.replaceFirst("\\#home", laf_home.replaceAll("\\\\", "/"));
          }
          root.setNodeValue(nodeValue);
          configurationMap.put(CDATA_HEADER, nodeValue);
        }
      }
    }
    catch (Exception e) {
      // Each recursive level catches and wraps, so a failure deep in the tree prints several stack
      // traces and reaches the caller nested inside several LAFW_CNF_004 layers.
      e.printStackTrace();
      System.err.println(
          LWLogUtils.
          toDefaultLogForm("LWConfiguration",
			   "createConfigurationMap(Node node, String header)",
					"LAFW_CNF_004",
	                                "Error on generating configurationMap"));
      throw new LWConfigurationException("LAFW_CNF_004",
                                         "Error on generating configurationMap", e);
    }
  }

  /**
   * Returns true as soon as it finds a non-whitespace character, and false for an empty or
   * all-whitespace value: "  x " gives true, while " \n" gives false.
   */
  private static boolean compareWhiteSpace(String nodeValue) {
    char[] cArray = nodeValue.toCharArray();

    for (char item : cArray) {
      if (!Character.isWhitespace(item)) {
        return true;
      }
    }
    return false;
  }

  public synchronized void refresh() throws LWConfigurationException {
    try {
      // The path is resolved again through getConfFileLocation, which also reads laf.home again.
      doc = parsing(getConfFileLocation(default_file_name), false);
    }
    catch (Exception e) {
      // A parse failure leaves doc and the map from the previous load in place, because init is
      // never reached, and no observer is notified.
      System.err.println(
          LWLogUtils.toDefaultLogForm("LWConfiguration", "refresh() ",
                                      "LAFW_CNF_005",
                                      "Error on refreshing the " +
                                      default_file_name + " DOM"));
      throw new LWConfigurationException("LAFW_CNF_005",
                                         "Error on refreshing the " + default_file_name + " DOM ", e);
    }
    // init runs outside the try, so its LWConfigurationException reaches the caller unwrapped, and
    // by then doc already holds the new document.
    init(doc);
    // setChanged must come before notifyObservers, or Observable sends nothing; observers receive
    // a null argument.
    setChanged();
    notifyObservers();
  }

  private Document parsing(String name, boolean validating) throws LWConfigurationException {
    try {
      File file = new File(name);
      // The stream is opened first, so a missing or unreadable file fails here with
      // FileNotFoundException and is reported below as LAFW_CNF_006.
      FileInputStream fis = new FileInputStream(file);
      if (file == null || !file.exists() || !file.canRead()) {
        throw new LWConfigurationException("LAFW_CNF_006", "Error on parsing ",
                                     new IOException("Failed open the [" + name + "] File : "));
      }
      try {
        this.utils = LWXmlUtils.getImpl();
        return LWXmlUtils.parse(new BufferedInputStream(fis), validating);
      }
      catch (LWConfigurationException e) {
        System.err.println(LWLogUtils.toDefaultLogForm("LWConfiguration",
	                                               "parsing(String name, boolean validating)"
	                                               , e.getMessage()));

        throw new LWConfigurationException("LAFW_CNF_006", "Error on parsing ", e);
      }
      finally {
        // The stream is closed both after a successful parse and after a failed one; an
        // IOException from close is reported as LAFW_CNF_006 by the outer catch.
        if (fis != null) {
          fis.close();
        }
      }
    }
    catch (FileNotFoundException f) {
      System.err.println(LWLogUtils.toDefaultLogForm("LWConfiguration",
						     "parsing(String name, boolean validating)"
                                                     , f.getMessage()));

      throw new LWConfigurationException("LAFW_CNF_006", "Error on parsing ", f);
    }
    catch (IOException f) {
      System.err.println(LWLogUtils.toDefaultLogForm("LWConfiguration",
						     "parsing(String name, boolean validating)"
                                                     , f.getMessage()));

      throw new LWConfigurationException("LAFW_CNF_006", "Error  on parsing ", f);
    }
  }

  /**
   * conf dosyasından parametre okur.
   *
   * @param location configurationMap anahtarı; baştaki '/' yok sayılır.
   * @return anahtarın değeri, bulunamazsa boş metin.
   * @throws LWConfigurationException
   */
  // Synchronized with refresh, as are the XPath getters, so a reader waits for the rebuilt map and
  // DOM instead of seeing them empty or half built.
  public synchronized String get(String location) throws LWConfigurationException {
    if (configurationMap != null) {
      String val = "";
      // An empty location throws StringIndexOutOfBoundsException here, which the typed getters
      // report as LAFW_CNF_008.
      if (location.charAt(0) == DELIM) {
        location = location.substring(1);
      }
      // Stored values are never empty, so an empty result means the key is absent.
      if ( (val = (String) configurationMap.get(location)) == null) {
        return "";
      }
      else {
        return val;
      }
    }
    else {
      System.err.println(LWLogUtils.toDefaultLogForm("LWConfiguration",
	                                             "get(String key)",
                "LAFW_CNF_007", "Error on loading configurationMap"));

      throw new LWConfigurationException("LAFW_CNF_007",
                                         "Error on loading configurationMap");
    }
  }

  /**
   * Verilen tam path için configurationMap değerini, boşsa varsayılan değeri döndürür.
   * @param elemPath String
   * @param defaultValue String
   * @throws LWConfigurationException
   * @return String
   */
  public String getString(String elemPath, String defaultValue) throws
      LWConfigurationException {
    try {
      String param = get(elemPath);
      // The default is returned only for a missing key, since stored values are never empty.
      if (param.equals("")) {
        return defaultValue;
      }
      else {
        return param;
      }
    }
    catch (Exception e) {
      // This catch also wraps get's own LAFW_CNF_007 and any runtime failure, such as an empty
      // path, as LAFW_CNF_008.
      System.err.println(
          LWLogUtils.toDefaultLogForm("LWConfiguration",
          "getString(String elemPath, String defaultValue)",
          "LAFW_CNF_008", "Error on getter method of configurationMap"));

      throw new LWConfigurationException("LAFW_CNF_008",
                                         "Error on getter method of configurationMap", e);
    }
  }

  public boolean getBoolean(String elemPath, boolean defaultValue) throws
      LWConfigurationException {
    try {
      String param = get(elemPath);
      String paramUpper = param.toUpperCase();
      // Matching ignores case: "True" yields true, while "yes", "1" or a missing key yields
      // defaultValue.
      if ("TRUE".equals(paramUpper) || "FALSE".equals(paramUpper)) {
        return new Boolean(param.trim()).booleanValue();
      }
      else {
        return defaultValue;
      }
    }
    catch (Exception e) {
      System.err.println(
          LWLogUtils.
          toDefaultLogForm("LWConfiguration",
          "getBoolean(String elemPath, boolean defaultValue)",
                           "LAFW_CNF_008", "Error on getter method of configurationMap"));

      throw new LWConfigurationException("LAFW_CNF_008",
                                   "Error on getter method of configurationMap", e);
    }
  }

  public int getInt(String elemPath, int defaultValue) throws LWConfigurationException {
    try {
      String param = get(elemPath);
      // Only a missing key gives the default: "12" yields 12, but "abc" or "3000000000" throws
      // NumberFormatException, which is reported as LAFW_CNF_008.
      if (param.equals("")) {
        return defaultValue;
      }
      else {
        return new Integer(param.trim()).intValue();
      }
    }
    catch (Exception e) {
      System.err.println(
          LWLogUtils.
          toDefaultLogForm("LWConfiguration",
          "getInteger(String elemPath, int defaultValue)",
                           "LAFW_CNF_008", "Error on getter method of configurationMap"));

      throw new LWConfigurationException("LAFW_CNF_008",
                                         "Error on getter method of configurationMap", e);
    }
  }

  public long getLong(String elemPath, long defaultValue) throws LWConfigurationException {
    try {
      String param = get(elemPath);

      // As in getInt, a non-numeric value throws instead of falling back to defaultValue.
      if (param.equals("")) {
        return defaultValue;
      }
      else {
        return new Long(param.trim()).longValue();
      }
    }
    catch (Exception e) {
      System.err.println(
          LWLogUtils.
          toDefaultLogForm("LWConfiguration",
          "getLong(String elemPath, long defaultValue)",
                           "LAFW_CNF_008", "Error on getter method of configurationMap"));

      throw new LWConfigurationException("LAFW_CNF_008",
                                         "Error on getter method of configurationMap", e);
    }
  }

  /**
   * DOM içinde öğe döndürür.
   * @param elemPath String öğe belirleyicisi
   * @throws LWConfigurationException
   * @return Element
   */
  public synchronized Element getElement(String elemPath) throws LWConfigurationException, IllegalArgumentException {
    try {
      // elemPath is an XPath expression run against the merged DOM, so the content of included
      // files is reachable under their include element.
      NodeList nodelist = utils.evalToNodeList(doc, elemPath);
      Node node = null;
      if (nodelist.getLength() > 0) {
        node = nodelist.item(0);
      }
      // An empty result leaves node null, which fails this instanceof test; a matched attribute or
      // text node fails it as well.
      if (node instanceof Element) {
        return (Element) node;
      }
      else {
        System.err.println(
            LWLogUtils.
            toDefaultLogForm("LWConfiguration", "getElement(String elemPath)",
                             "LAFW_CNF_009", "IllegalArguementException : " +
                                             elemPath + " isn't the path of an element"));

        throw new LWConfigurationException("LAFW_CNF_009", "IllegalArguementException : " +
                                           elemPath + " isn't the path of an element",
                                           new IllegalArgumentException());
      }
    }
    catch (Exception eImpl) {
      // This catch also catches the LAFW_CNF_009 thrown above, so callers receive LAFW_CNF_010
      // with that exception as its cause.
      System.err.println(LWLogUtils.toDefaultLogForm("LWConfiguration", "getElement(String elemPath)", "LAFW_CNF_010", "Error on getter method of DOM"));
      throw new LWConfigurationException("LAFW_CNF_010",
                                         "Error on getter method of DOM", eImpl);
    }
  }

  /**
   * parentPath altındaki elemName öğelerinin sayısını döndürür.
   * @param parentPath String
   * @param elemName String
   * @throws LWConfigurationException
   * @return int
   */
  public synchronized int getElementCount(String parentPath, String elemName) throws
      LWConfigurationException {
    try {
      // The two parts are joined with a slash, so "conf" and "module" count the matches of
      // conf/module.
      String path = parentPath + DELIM + elemName;
      return utils.evalToNodeList(doc, path).getLength();
    }
    catch (Exception eImpl) {
      System.err.println(
          LWLogUtils.toDefaultLogForm("LWConfiguration",
                                      "getElementCount(String parentPath, String elemName)", "LAFW_CNF_010",
                                      "Error on getter method of DOM"));

      throw new LWConfigurationException("LAFW_CNF_010",
                                         "Error on getter method of DOM", eImpl);
    }
  }

  /**
   * Not synchronized, and it returns the live document: refresh swaps in a new DOM, and changes
   * made through the returned object affect later XPath getters.
   */
  public Document getDom() {
    return doc;
  }

  /**
   * Xpath sorgusuna uyan düğümleri döndürür.
   * @throws LWConfigurationException
   * @return NodeList
   */
  public synchronized NodeList getNodeList(String nodePath) throws LWConfigurationException {
    try {
      // The list is returned as LWXmlUtils gives it, with no copy made here.
      return utils.evalToNodeList(doc, nodePath);
    }
    catch (Exception eImpl) {
      System.err.println(LWLogUtils.toDefaultLogForm("LWConfiguration", "getNodeList(String elemPath)", "LAFW_CNF_010", "Error on getter method of DOM"));
      throw new LWConfigurationException("LAFW_CNF_010",
                                         "Error on getter method of DOM", eImpl);
    }
  }

  /**
   * elemPath ile bulunan öğelerdeki attrName özniteliğinin değerlerini döndürür.
   * @throws LWConfigurationException
   * @return String[]
   */
  public String[] getAttributeValues(String elemPath,String attrName) throws LWConfigurationException{
    List tmp = new ArrayList();
    int count = 0;
    try{
      // The query holds the lock through the synchronized getNodeList, but the loop below runs
      // without it.
      NodeList nodelist = getNodeList(elemPath);
      for(int i = 0; i < nodelist.getLength(); i++){
        Node currentNode = nodelist.item(i);
        // Non-element matches and elements that lack attrName are skipped, so the array can be
        // shorter than the node list; count tracks its length for toArray.
        if(currentNode.getNodeType() == Node.ELEMENT_NODE){
          if (currentNode.hasAttributes()) {
            if(currentNode.getAttributes().getNamedItem(attrName) != null){
               tmp.add( currentNode.getAttributes().getNamedItem(attrName).getNodeValue());
               count++;  
            }
          }
        }
      }
    }catch(Exception eImpl){
      System.err.println(LWLogUtils.toDefaultLogForm("LWConfiguration", "getAttributeValues(String elemPath, String attrName)", "LAF_CNF_011","Error on getter method of DOM"));
      throw new LWConfigurationException("LAF_CNF_011","Error on getting a nodelist("+elemPath+")",eImpl);
    }
    // When nothing matches, the result is an empty array, not null.
    return (String[]) tmp.toArray(new String[count]);
  }

  /**
   * Xpath sorgusu çalıştırır. Uyan tek düğümü döndürür.
   * @param elemPath String
   * @throws LWConfigurationException
   * @return Node
   */
  public synchronized Node getNode(String elemPath) throws LWConfigurationException {
    try {
      // What comes back when nothing matches is decided by LWXmlUtils.selectSingleNode.
      return utils.selectSingleNode(doc, elemPath);
    }
    catch (Exception eImpl) {
      System.err.println(LWLogUtils.toDefaultLogForm("LWConfiguration", "getNode(String elemPath)", "LAFW_CNF_010", "Error on getter method of DOM"));
      throw new LWConfigurationException("LAFW_CNF_010",
                                         "Error on getter method of DOM", eImpl);
    }
  }

  /**
   * Öğe üzerindeki parametreleri alma metodu, metot
   * @param elemPath String
   * @param attrName String
   * @return String
   * @throws LWConfigurationException
   */
  public synchronized String getAttribute(String elemPath, String attrName) throws
      LWConfigurationException {
    String sAttr = "";
    // Builds elemPath/@attrName, so conf/module with id becomes conf/module/@id.
    String attrKey = elemPath + DELIM + '@' + attrName;
    try {
      // Attributes are not stored in configurationMap, so the value is read from the DOM.
      sAttr = utils.evalToString(doc, attrKey);
    }
    catch (Exception eImpl) {
      System.err.println(
          LWLogUtils.
          toDefaultLogForm("LWConfiguration",
          "getAttribute(String elemPath, String attrName)", "LAFW_CNF_010",
                           "Error on getter method of DOM"));

      throw new LWConfigurationException("LAFW_CNF_010",
                                         "Error on getter method of DOM", eImpl);
    }
    return sAttr;
  }

  /**
   * arrayPath altındaki her arrName öğesinin elemName değerini sırayla döndürür.
   * @param arrayPath String
   * @param arrName String
   * @param elemName String
   * @throws LWConfigurationException
   * @return String[]
   */
  public synchronized String[] getArray(String arrayPath, String arrName, String elemName) throws
      LWConfigurationException {
    try {
      // Calling the synchronized getElementCount while holding the lock works because Java
      // monitors are reentrant; with 3 matches, the paths conf/list/item[1]/name through
      // item[3]/name fill indexes 0 to 2.
      int pointer = 0, size = getElementCount(arrayPath, arrName);
      String array[] = new String[size];
      // Xpath indeksleri 1'den başlar
      for (int i = size, j = 1; i > 0; i--, j++) {
        // i only bounds the loop; j is the XPath position and pointer is the array slot.
        String current = arrayPath + DELIM + arrName + '[' + j + ']' + DELIM +
            elemName;
        array[pointer] = utils.evalToString(doc, current);
        pointer++;
      }
      return array;
    }
    catch (Exception eImpl) {
      System.err.println(LWLogUtils.toDefaultLogForm("LWConfiguration", "getArray(String arrayPath, String arrName, String elemName)", "LAFW_CNF_010", "Error on getter method of DOM"));
      throw new LWConfigurationException("LAFW_CNF_010",
                                         "Error on getter method of DOM", eImpl);
    }
  }

  public void printConfDom(String option) {
    // Any option other than "file" after trimming prints to standard output, and a null option
    // throws NullPointerException.
    if (option.trim().equals("file")) {
      // The target path is built from laf_home, which is set once getConfFileLocation has run.
      LWShowDomTree.saveDocAsFile(doc, laf_home + "/" + "conf/dom.xml");
    }
    else {
      System.out.println(LWShowDomTree.returnDocAsString(doc));
    }
  }

  public String showConfDom() {
    // Gives the same text as the console branch of printConfDom, returned instead of printed.
    return LWShowDomTree.returnDocAsString(doc);
  }

}
