/*
 * Turns the first sheet of a spreadsheet into a dom4j document of QtjBugInfo elements and writes
 * such documents to files. convertWorkbook treats row 0 as a header and reads fixed columns of
 * each later row. It passes them to appendBugInfo, which builds one element with categories,
 * severity, CDATA texts and a References block. That block holds only the non-empty standard
 * columns. saveDocument pretty-prints the result as UTF-8. Both methods log file failures instead
 * of throwing: convertWorkbook then returns null and saveDocument simply returns.
 */
package cn.com.solbevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 将Excel文件转成xml文件
 */
public class ExcelToXmlConverter {

    public Document convertWorkbook(File excle) {
        // The root element is created before the workbook is opened, but the document is discarded
        // if opening fails.
        Document xml = DocumentHelper.createDocument();
        xml.setXMLEncoding("utf-8");
        Element rootElement = xml.addElement("QtjBugInfos");
        Workbook workbook = null;
        String ssapId = "";
        String classChin = "";
        String subClassChin = "";
        String detailClassChin = "";
        String description = "";
        String advice = "";
        String bugLevel = "";
        String cwe = "";
        String cweTop25 = "";
        String owaspTop10 = "";
        String cert = "";
        String iso = "";
        String language = "";
        // BiffException covers files that are not readable workbooks; both failures are logged and
        // leave workbook null.
        try {
            workbook = Workbook.getWorkbook(excle);
        } catch (BiffException e) {
            LoggerHolder.getLogger().error("", e);
        } catch (IOException e) {
            LoggerHolder.getLogger().error("", e);
        }
        if (workbook == null) {
            return null;
        }
        // Only the first sheet is read; any other sheets are ignored.
        Sheet sheet = workbook.getSheet(0);

        // Starting at 1 skips the header row, so a sheet with only a header yields a document
        // holding just the empty root.
        for (int i = 1; i < sheet.getRows(); i++) {
            if (sheet.getCell(0, i).getContents().trim()!=null) {
                ssapId = sheet.getCell(0, i).getContents().trim();
            }
            if (sheet.getCell(1, i).getContents().trim()!=null) {
                classChin = sheet.getCell(1, i).getContents().trim();
            }
            if (sheet.getCell(2, i).getContents().trim()!=null) {
                subClassChin = sheet.getCell(2, i).getContents().trim();
            }
            if (sheet.getCell(3, i).getContents().trim()!=null) {
                detailClassChin = sheet.getCell(3, i).getContents().trim();
            }
            // Columns 4 to 6 are never read; cells 7 to 15 supply description, advice, level, the
            // four standard references and the language.
            if (sheet.getCell(7, i).getContents().trim()!=null) {
                description = sheet.getCell(7, i).getContents().trim();
            }
            if (sheet.getCell(8, i).getContents().trim()!=null) {
                advice = sheet.getCell(8, i).getContents().trim();
            }
            if (sheet.getCell(9, i).getContents().trim()!=null) {
                bugLevel = sheet.getCell(9, i).getContents().trim();
            }
            if (sheet.getCell(10, i).getContents().trim()!=null) {
                cwe = sheet.getCell(10, i).getContents().trim();
            }
            if (sheet.getCell(11, i).getContents().trim()!=null) {
                cweTop25 = sheet.getCell(11, i).getContents().trim();
            }
            if (sheet.getCell(12, i).getContents().trim()!=null) {
                owaspTop10 = sheet.getCell(12, i).getContents().trim();
            }
            if (sheet.getCell(13, i).getContents().trim()!=null) {
                cert = sheet.getCell(13, i).getContents().trim();
            }
            if (sheet.getCell(14, i).getContents().trim()!=null) {
                iso = sheet.getCell(14, i).getContents().trim();
            }
            if (sheet.getCell(15, i).getContents().trim()!=null) {
                language = sheet.getCell(15, i).getContents().trim();
            }

            // Each data row appends exactly one QtjBugInfo element, in row order.
            appendBugInfo(rootElement, ssapId, classChin, subClassChin, detailClassChin, description, advice, bugLevel, cwe, cweTop25, owaspTop10, cert,
                    iso, language);
        }

        return xml;
    }

    /**
     * Writes the values as child elements in a fixed order: id, categories, severity, language,
     * description, advice, references.
     */
    private void appendBugInfo(Element root, String id, String classChin, String subClassChin, String detailClassChin, String description,
            String advice, String bugLevel, String cwe, String cweSans, String owaspTop10, String cert, String iso, String language) {
        Element bugInfoElement = root.addElement("QtjBugInfo");
        bugInfoElement.addElement("ssapBugTypeID").setText(id);
        Element categoriesElement = bugInfoElement.addElement("Categories");
        categoriesElement.addElement("Category").addAttribute("type", "ClassChin").setText(classChin);
        categoriesElement.addElement("Category").addAttribute("type", "SubClassChin").setText(subClassChin);
        categoriesElement.addElement("Category").addAttribute("type", "DetailClassChin").setText(detailClassChin);
        bugInfoElement.addElement("BugServerity").setText(bugLevel);
        // CDATA keeps markup characters such as "<" in free text literal instead of escaping them.
        bugInfoElement.addElement("Language").addCDATA(language);
        bugInfoElement.addElement("Description").addCDATA(description);
        bugInfoElement.addElement("Advice").addCDATA(advice);
        // The References element is always added, even when every reference value is empty.
        Element references = bugInfoElement.addElement("References");

        // A reference is written only for non-empty text, so a row whose cwe cell is empty gets no
        // CWE Reference.
        if (!"".equals(cwe) && cwe != null) {
            references.addElement("Reference").addAttribute("type", "CWE").setText(cwe);
        }
        if (!"".equals(cweSans) && cweSans != null) {
            references.addElement("Reference").addAttribute("type", "CWE/SANS TOP 25").setText(cweSans);
        }
        if (!"".equals(owaspTop10) && owaspTop10 != null) {
            references.addElement("Reference").addAttribute("type", "OWASP TOP 10").setText(owaspTop10);
        }
        if (!"".equals(cert) && cert != null) {
            references.addElement("Reference").addAttribute("type", "CERT C/C++/Java安全编码标准").setText(cert);
        }
        if (!"".equals(iso) && iso != null) {
            references.addElement("Reference").addAttribute("type", "ISO/IEC TR 24772").setText(iso);
        }
    }

    /**
     * Failures at any stage are logged and not rethrown, so the caller cannot tell whether the
     * file was written.
     */
    public void saveDocument(File file, Document document) {
        OutputFormat outputFormat = OutputFormat.createPrettyPrint();
        outputFormat.setEncoding("utf-8");

        // 输出流对象
        XMLWriter writer = null;
        // Try-with-resources closes the file stream before the finally block closes the writer.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // 创建输出流对象
            writer = new XMLWriter(fileOutputStream, outputFormat);

            // 将文档对象输出到文件
            try {
                writer.write(document);
            } catch (IOException e) {
                LoggerHolder.getLogger().error("", e);
            }

        } catch (UnsupportedEncodingException e1) {
            LoggerHolder.getLogger().error("", e1);

        } catch (FileNotFoundException e2) {
            LoggerHolder.getLogger().error("", e2);

        } catch (IOException e3) {
            LoggerHolder.getLogger().error("", e3);

        } finally {
            // 关闭流对象
            if (writer != null) {
                // Close errors are logged as well, so this step cannot throw either.
                try {
                    writer.close();
                } catch (IOException e4) {
                    LoggerHolder.getLogger().error("", e4);
                }
            }
        }
    }


}
