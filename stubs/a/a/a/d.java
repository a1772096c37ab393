// Stand-in for the obfuscated outside type a.a.a.d that ServerClient declares two fields of and never calls.
package a.a.a;

public class d {
}
