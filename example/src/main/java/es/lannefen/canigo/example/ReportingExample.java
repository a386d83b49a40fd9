/*
 * Loads example-context.xml, fills the "certificate" PDF template through PdfReportingService and
 * writes it to the file named by the first argument. It then runs the commons-validator "holder"
 * form over four type/document pairs and prints for each whether the "nifNieCif" check on the
 * document field passed. The context is closed at the end.
 */
package es.lannefen.canigo.example;

import es.lannefen.canigo.services.reporting.pdf.PdfReportingService;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.commons.validator.ValidatorResult;
import org.apache.commons.validator.ValidatorResults;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Errors;
import org.springmodules.validation.commons.ValidatorFactory;

/**
 * Stamps a certificate PDF and validates identity documents, wired by example-context.xml.
 * Argument: the PDF file to write (default certificate.pdf).
 */
public class ReportingExample {

  public static void main(String[] args) throws Exception {
    // Without an argument the PDF goes to certificate.pdf in the working directory.
    String out = args.length > 0 ? args[0] : "certificate.pdf";
    ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");

    PdfReportingService reporting = (PdfReportingService) context.getBean("pdfReportingService");
    Map fields = new HashMap();
    fields.put("holder", "Holder: Joan Garcia, NIF 12345678Z");
    fields.put("reference", "REF-2026-0001");
    // The fields map gives template field names and their text; the PDF is built in memory, then
    // copied to the file, so its size is known for the printout.
    ByteArrayOutputStream pdf = reporting.generatePdf("certificate", fields);
    FileOutputStream file = new FileOutputStream(out);
    pdf.writeTo(file);
    file.close();
    System.out.println("Wrote " + out + " (" + pdf.size() + " bytes)");

    ValidatorFactory validators = (ValidatorFactory) context.getBean("validatorFactory");
    // Each row is a document type and number, put into a map that serves as the bean under
    // validation.
    String[][] documents = { { "NIF", "12345678Z" }, { "NIF", "12345678A" }, { "NIE", "X1234567L" }, { "CIF", "B12345674" } };
    for (int i = 0; i < documents.length; i++) {
      Map holder = new HashMap();
      holder.put("type", documents[i][0]);
      holder.put("document", documents[i][1]);
      // getValidator needs an Errors target; the printed verdict comes from the validator's
      // results, not from errors.
      Errors errors = new BeanPropertyBindingResult(holder, "holder");
      Validator validator = validators.getValidator("holder", holder, errors);
      ValidatorResults results = validator.validate();
      ValidatorResult result = results.getValidatorResult("document");
      // The action is fetched only to print its message key when the check fails.
      ValidatorAction action = validators.getValidatorResources().getValidatorAction("nifNieCif");
      boolean valid = result.isValid("nifNieCif");
      System.out.println(documents[i][0] + " " + documents[i][1] + ": " + (valid ? "valid" : "invalid (" + action.getMsg() + ")"));
    }
    context.close();
  }
}
