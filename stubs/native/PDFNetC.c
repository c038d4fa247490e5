/*
 * Stand-in for PDFTron's native library PDFNetC, which is not served: an empty library of that
 * name, so that the viewer's System.loadLibrary("PDFNetC") finds it, as on a device with the
 * library. The PDFTron classes in stubs/java/com/pdftron do the work in Java.
 */
