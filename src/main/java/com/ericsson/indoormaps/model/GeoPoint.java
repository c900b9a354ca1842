package com.ericsson.indoormaps.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A class representing a coordinate in Geographic Coordinate System, with
 * latitude and longitude in decimal degrees. Constructor takes latitude and
 * longitude.
 */
public class GeoPoint {

    /**
     * Equality and hashing use only latitude and longitude. buildingId and floorId travel with the
     * point and appear in toString, but are never compared.
     */
    private final double longitude;
    private final double latitude;
    /**
     * Stays -1 until a setter is called. Every GeoPoint built by the static methods here still
     * holds -1 for both ids.
     */
    private int buildingId = -1;
    private int floorId = -1;

    /**
     * Shared by both ECEF conversions, so changing it changes both directions together and keeps
     * them consistent.
     */
    private final static double eccentricitySquared = 0.006705621329551388 - Math.pow(0.003352810664775694, 2.0);

    /**
     * Constructor for GeoPoint, use double numbers for position, in decimal
     * degrees. Decimal places: 5 = 1 meter.
     * 
     * @param latitude
     * @param longitude
     */
    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Getter for the longitude for this Point.
     * 
     * @return longitude, degrees east of prime meridian
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Getter for the latitude for this Point.
     * 
     * @return latitude, degrees north of equator
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Calculate the great circle distance between two geographical points Using
     * the "Haversine" formula.
     * 
     * D = R * C
     * 
     * - C = 2 * ATaN2( SQRT(A), SQRT(1-A) )
     * 
     * - A = SIN²(Δlat/2) + COS(lat1) * COS(lat2) * SIN²(Δlon/2)
     * - Δlat = lat2 – lat1
     * - Δlon = lon2 – lon1
     * - Earth’s radius R = 6371000 m.
     * 
     * @param p1
     *            start point of trajectory
     * @param p2
     *            end point of trajectory
     * @return Distance in meters between p1 and p2.
     */
    public static double calculateDistance(GeoPoint p1, GeoPoint p2) {
        // Spherical radius, unlike the ellipsoid used by the ECEF conversions. Two points one
        // degree of latitude apart on the same meridian give 6371000 * π/180 ≈ 111195 m. Identical
        // points give 0.
        double radius = 6371000;
        double dLat = Math.toRadians(p2.getLatitude() - p1.getLatitude());
        double dLon = Math.toRadians(p2.getLongitude() - p1.getLongitude());

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(p1.getLatitude()))
                * Math.cos(Math.toRadians(p2.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return radius * c;
    }

    /**
     * Calculate geographic position of point from three other points with known
     * positions, and their distances to this point. Uses trilateration.
     * 
     * @param p1
     *            - Position of first reference point position
     * @param p2
     *            - Position of second reference point
     * @param p3
     *            - Position of the third reference point
     * @param dist1
     *            - Distance in meters between point1 and this point
     * @param dist2
     *            - Distance in meters between point2 and this point
     * @param dist3
     *            - Distance in meters between point3 and this point
     * @return A GeoPoint object representing point4.
     */
    public static GeoPoint calculateGeographicCoordinate(GeoPoint p1, GeoPoint p2, GeoPoint p3, double dist1,
            double dist2, double dist3) {
        // Convert GPS points to ECEF, get position of this point in ECEF.
        return convertXYZToLLH(performTrilateration(dist1, dist2, dist3, convertLLHToXYZ(p1), convertLLHToXYZ(p2),
                convertLLHToXYZ(p3)));
    }

    /**
     * Converts point from ECEF (xyz) to LLA.
     * 
     * @param xyz
     *            Point to convert, in ECEF
     * @return Coordinates as LLA, in GeoPoint object.
     */
    public static GeoPoint convertXYZToLLH(double[] xyz) {
        // r is the distance from the polar axis. Using atan rather than atan2 for latitude keeps
        // it within -90..90, while atan2 gives longitude in -180..180. No height is returned.
        double r = Math.sqrt(Math.pow(xyz[0], 2) + Math.pow(xyz[1], 2));
        // WGS84 data.
        double a = 6378137;
        double b = 6356752.314245;
        double beta = Math.atan((a * xyz[2]) / (r * b));
        double latitude = Math.toDegrees(
                Math.atan((xyz[2] + 42841.31151367488 * Math.pow(Math.sin(beta), 3)) / (r - eccentricitySquared * a * Math.pow(Math.cos(beta), 3))));
        double longitude = Math.toDegrees(Math.atan2(xyz[1], xyz[0]));
        return new GeoPoint(latitude, longitude);
    }

    /**
     * Converts point from LLA to ECEF.
     * 
     * @param sph
     *            Point to convert, in LLA
     * @return Coordinates as XYZ
     */
    public static double[] convertLLHToXYZ(GeoPoint sph) {
        // Height is taken as zero, so the result always lies on the ellipsoid surface. Latitude 0
        // and longitude 0 give N = a and the vector (6378137, 0, 0).
        double a = 6378137;

        double latRad = Math.toRadians(sph.getLatitude());
        double lonRad = Math.toRadians(sph.getLongitude());
        double N = a / (Math.sqrt(1 - eccentricitySquared * Math.pow(Math.sin(latRad), 2)));
        double x = N * Math.cos(latRad) * Math.cos(lonRad);
        double y = N * Math.cos(latRad) * Math.sin(lonRad);
        double z = N * (1 - eccentricitySquared) * Math.sin(latRad);

        return new double[] { x, y, z };
    }

    /**
     * Calculate geographic position of point from three other points with known
     * positions, and their distances to this point. Uses trilateration.
     * 
     * x, y, z have to be valid numbers in the same coordinate system (either
     * LLA or ECEF), but does not care about actual values, just results. Uses
     * basic trilateration, but supports 3d.
     * 
     * @param dist1
     *            - Distance to point 1
     * @param dist2
     *            - Distance to point 2
     * @param dist3
     *            - Distance to point 3
     * @param x
     *            - Real world coordinates of point 1
     * @param y
     *            - Real world coordinates of point 2
     * @param z
     *            - Real world coordinates of point 3
     * @return Location of point to calculate from real world coordinates
     */
    public static double[] performTrilateration(double dist1, double dist2, double dist3, double[] x, double[] y,
            double[] z) {
        // Translate p1 and p2 so that p1 is at origo. Use these vectors as
        // x-axis in a ortogonal basis vectors.
        double[] x2 = subtractVectors(x, y);
        // x, y and z are the three reference points, each a vector, not axes. d is the distance
        // p1-p2, and p1 and p2 must differ, or ex divides by zero and the whole result is NaN.
        double d = vectorLength(x2);
        double[] ex = new double[x2.length];

        for (int i = 0; i < x2.length; i++) {
            ex[i] = x2[i] / d;
        }

        // Vector from p1 to p3 and its component along the x-axis.
        double[] x3 = subtractVectors(x, z);
        // i is the signed length of p3 - p1 along ex, the x-coordinate of p3 in the new basis.
        double i = dotProduct(ex, x3);

        double[] a = scaleVector(i, ex);
        a = subtractVectors(a, x3);
        // j is zero when the three points are collinear; ey and the result then become NaN.
        double j = vectorLength(a);

        // a is the part of x3 perpendicular to ex; normalize it to get the
        // y-axis.
        double[] ey = new double[a.length];
        for (int k = 0; k < a.length; k++) {
            ey[k] = a[k] / j;
        }

        // Cross product of ex and ey, unit vector in z-axis (ortogonal to x-axis and y-axis
        double[] c = { (ex[1] * ey[2]) - (ex[2] * ey[1]), (ex[2] * ey[0]) - (ex[0] * ey[2]),
                (ex[0] * ey[1]) - (ex[1] * ey[0]) };

        // d is equal to distance p1-p2 (after translation, p1 is at origo and d
        // is now distance between points along ax-axis)
        d = vectorLength(subtractVectors(x, y));
        // j is the component of p3 (after translation) along the y-axis.
        j = dotProduct(ey, x3);

        // p and q are the x and y of the solution in the ex, ey basis. Example: p1=(0,0,0),
        // p2=(10,0,0), p3=(0,10,0), all distances √50, gives d=10, i=0, j=10, p=5, q=5, zLength=0
        // and the result (5,5,0).
        double p = (Math.pow(dist1, 2) - Math.pow(dist2, 2) + Math.pow(d, 2)) / (2 * d);
        double qRoot = (Math.pow(dist1, 2) - Math.pow(dist3, 2) + Math.pow(i, 2) + Math.pow(j, 2)) / (2 * j);
        double q = qRoot - ((i * p) / j);
        double zLength = Math.pow(dist1, 2) - Math.pow(p, 2) - Math.pow(q, 2);
        // Outside of circle range. Set to value at axis.
        if (zLength < 0) {
            zLength = 0;
        } else {
            // Of the two mirror solutions on either side of the reference plane, only the one
            // along +c (ex × ey) is used.
            zLength = Math.sqrt(zLength);
        }

        double[] xOffset = scaleVector(p, ex);
        // y and z are reused as offsets; x still holds p1, which the sum starts from. No caller
        // array is modified.
        y = scaleVector(q, ey);
        z = scaleVector(zLength, c);

        return addVectors(addVectors(addVectors(x, xOffset), y), z);
    }

    /**
     * Add vector a to vector b.
     * 
     * @param a
     *            Vector to add.
     * @param b
     *            Vector to add.
     * @return New vector with result of addition of a and b, with same length
     *         as a and b array.
     */
    private static double[] addVectors(double[] a, double[] b) {
        // The length is taken from a, so b must be at least as long.
        double[] out = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = a[i] + b[i];
        }
        return out;
    }

    /**
     * Dot product of two vectors.
     * 
     * @param vectorA
     *            Left vector
     * @param vectorB
     *            Right vector
     * @return The dot product of the two vectors.
     */
    private static double dotProduct(double[] vectorA, double[] vectorB) {
        double s = 0;
        // The length is taken from vectorA, so vectorB must be at least as long.
        for (int i = 0; i < vectorA.length; i++) {
            s += vectorA[i] * vectorB[i];
        }
        return s;
    }

    /**
     * Scale vector onto a factor i.
     * 
     * @param i
     *            factor to scale vector onto.
     * @param a
     *            - Vector to scale.
     * @return The resulting vector with length scaled by i.
     */
    private static double[] scaleVector(double i, double[] a) {
        double[] out = new double[a.length];
        for (int j = 0; j < a.length; j++) {
            out[j] = i * a[j];
        }
        return out;
    }

    /**
     * The Pythagorean Theorem states that the distance between two points can
     * be calculated by: d² = (x2-x1)²+(y2-y1)² The square root of d² is equal
     * to the distance between the two points.
     * 
     * @param x1
     *            coordinate for one point
     * @param y1
     *            coordinate for the same point
     * @param x2
     *            coordinate for another point
     * @param y2
     *            coordinate for the same point
     * @return distance between the two points
     */
    public static double pythagoras(double x1, double y1, double x2, double y2) {
        // Points (0,0) and (3,4) give 5.
        return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    /**
     * Subtract vector a from vector b. b-a.
     * 
     * @param vectorA
     *            the first vector
     * @param vectorB
     *            the second vector
     * @return the resulting vector
     * @throws IllegalArgumentException
     *             if the dimensions of the vectors differ
     */
    private static double[] subtractVectors(double[] vectorA, double[] vectorB) throws IllegalArgumentException {
        // subtractVectors(p1, p2) is the vector pointing from p1 to p2.
        if (vectorA.length != vectorB.length) {
            throw new IllegalArgumentException("Nodes has to contains the same number of dimensions.");
        }
        double[] out = new double[vectorA.length];
        for (int i = 0; i < vectorA.length; i++) {
            out[i] = vectorB[i] - vectorA[i];
        }
        return out;
    }

    /**
     * Get the length of a vector.
     * 
     * @param a
     *            the vector to get the length of
     * @return the length of the vector
     */
    private static double vectorLength(double[] a) {
        double length = 0;
        for (double aux : a) {
            length += aux * aux;
        }
        return Math.sqrt(length);
    }

    /**
     * Hash code of GeoPoint depentent on latitude and longitude.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // doubleToLongBits makes 0.0 and -0.0 differ and NaN match NaN, the same rule equals uses,
        // so equal points always hash alike.
        temp = Double.doubleToLongBits(latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Returns if the object compared to this is a GeoPoint with same longitude
     * and latitude values.
     * 
     * @param obj
     *            The object to compare this to.
     * @return true if obj is a valid GeoPoint with same latitude and longitude
     *         values.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GeoPoint other = (GeoPoint) obj;
        if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude))
            return false;
        if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("latitude, longitude: ");

        builder.append(latitude);
        builder.append(", ");
        builder.append(longitude);
        builder.append(", buildingId: ");
        builder.append(buildingId);
        builder.append(", floorId: ");
        builder.append(floorId);

        return builder.toString();
    }

    /**
     * Setter for buildingId.
     * 
     * @param buildingId
     *            The buildingId to set.
     */
    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * Getter for buildingId.
     * 
     * @return The id of the building.
     */
    public int getBuildingId() {
        return buildingId;
    }

    /**
     * Setter for floorId.
     * 
     * @param floorId
     *            The floorId to set.
     */
    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    /**
     * Getter for floorId.
     * 
     * @return Id of the floor.
     */
    public int getFloorId() {
        return floorId;
    }

    /**
     * Retrieves the map coordinates x,y from this geopoint using trilateration.
     * 
     * @param referenceNodes,
     *            The reference points to use to calculate the map coordinates
     *            from.
     * @return a point object return null if map coordinates can not be
     *         calculated from this geographic point.
     */
    public Point getMapCoords(Collection<RefPoint> referenceNodes) {
        // Only the first triple, in the collection's iteration order, whose geographic triangle
        // contains this point is used. The Nodes here hold latitude as x and longitude as y,
        // narrowed to float.
        ArrayList<RefPoint> trilateratedAreas = null;

        int size = referenceNodes.size();
        RefPoint[] nodes = new RefPoint[referenceNodes.size()];
        referenceNodes.toArray(nodes);
        Node myPosition = new Node((float) getLatitude(), (float) getLongitude());

        // Visits each unordered triple once (i < j < k). With fewer than three points no iteration
        // runs.
        for (int i = 0; i < size - 2; i++) {
            for (int j = i + 1; j < size - 1; j++) {
                for (int k = j + 1; k < size; k++) {
                    // Check if in range of the three nodes.
                    Node a = new Node(nodes[i].getLatitude(), nodes[i].getLongitude());
                    Node b = new Node(nodes[j].getLatitude(), nodes[j].getLongitude());
                    Node c = new Node(nodes[k].getLatitude(), nodes[k].getLongitude());
                    if (isInsideTriangle(myPosition, a, b, c)) {
                        trilateratedAreas = new ArrayList<RefPoint>();
                        trilateratedAreas.add(nodes[i]);
                        trilateratedAreas.add(nodes[j]);
                        trilateratedAreas.add(nodes[k]);
                        break;
                    }
                }
                if (trilateratedAreas != null) {
                    break;
                }
            }
            if (trilateratedAreas != null) {
                break;
            }
        }

        Iterator<RefPoint> nodeIterator = null;
        ArrayList<RefPoint> reference = new ArrayList<RefPoint>();
        // With no containing triangle, the first three reference points in iteration order are
        // used, even though the point lies outside them.
        if (trilateratedAreas != null && trilateratedAreas.size() == 3) {
            reference.addAll(trilateratedAreas);
        } else { // Put all reference nodes in.
            reference.addAll(referenceNodes);
        }
        nodeIterator = reference.iterator();
        // Fewer than three reference points gives null; the three next() calls below need at least
        // three entries.
        if (referenceNodes.size() >= 3 && nodeIterator.hasNext()) {

            RefPoint node = nodeIterator.next();
            GeoPoint p1 = new GeoPoint(node.getLatitude(), node.getLongitude());
            Node referenceNode = node.getNode();
            double[] e1 = new double[3];
            e1[0] = referenceNode.getX();
            e1[1] = referenceNode.getY();
            // All map positions lie in the z=0 plane, so c points along z and only p[0] and p[1]
            // are kept.
            e1[2] = 0;

            node = nodeIterator.next();
            GeoPoint p2 = new GeoPoint(node.getLatitude(), node.getLongitude());
            referenceNode = node.getNode();
            double[] e2 = new double[3];
            e2[0] = referenceNode.getX();
            e2[1] = referenceNode.getY();
            e2[2] = 0;

            node = nodeIterator.next();
            GeoPoint p3 = new GeoPoint(node.getLatitude(), node.getLongitude());
            referenceNode = node.getNode();
            double[] e3 = new double[3];
            e3[0] = referenceNode.getX();
            e3[1] = referenceNode.getY();
            e3[2] = 0;

            // The distances are meters from calculateDistance and are used as they are against the
            // map coordinates e1 to e3.
            double[] p = performTrilateration(calculateDistance(this, p1), calculateDistance(this, p2),
                    calculateDistance(this, p3), e1, e2, e3);
            return new Point((float) p[0], (float) p[1]);
        } else {
            return null;
        }
    }

    /**
     * Builds a three-node Way and leaves the containment decision to Way.withinPolygon.
     */
    private static boolean isInsideTriangle(Node node, Node n1, Node n2, Node n3) {
        Way triangle = new Way();
        triangle.addNode(n1);
        triangle.addNode(n2);
        triangle.addNode(n3);
        if (triangle.withinPolygon(node)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Retrieves geographic coordinates, lat lng from a map coordinate. Using
     * trilateration.
     * 
     * @param referenceNodes,
     *            The reference points to use to calculate the geopoint from.
     * @return a geographic point return null if point cant be calculated.
     */
    public static GeoPoint getLatLngPosition(Point p, Collection<RefPoint> referenceNodes) {
        ArrayList<RefPoint> trilateratedAreas = null;

        int size = referenceNodes.size();
        RefPoint[] nodes = new RefPoint[referenceNodes.size()];
        referenceNodes.toArray(nodes);
        // Here the triangle test is done in map coordinates, using each RefPoint's node.
        Node myPosition = new Node(p.getX(), p.getY());

        for (int i = 0; i < size - 2; i++) {
            for (int j = i + 1; j < size - 1; j++) {
                for (int k = j + 1; k < size; k++) {
                    // Check if in range of the three nodes.
                    if (isInsideTriangle(myPosition, nodes[i].getNode(), nodes[j].getNode(), nodes[k].getNode())) {
                        trilateratedAreas = new ArrayList<RefPoint>();
                        trilateratedAreas.add(nodes[i]);
                        trilateratedAreas.add(nodes[j]);
                        trilateratedAreas.add(nodes[k]);
                        break;
                    }
                }
                if (trilateratedAreas != null) {
                    break;
                }
            }
            if (trilateratedAreas != null) {
                break;
            }
        }

        Iterator<RefPoint> nodeIterator = null;
        ArrayList<RefPoint> reference = new ArrayList<RefPoint>();
        if (trilateratedAreas != null && trilateratedAreas.size() == 3) {
            reference.addAll(trilateratedAreas);
        } else { // Put all reference nodes in.
            reference.addAll(referenceNodes);
        }
        nodeIterator = reference.iterator();
        if (referenceNodes.size() >= 3 && nodeIterator.hasNext()) {

            RefPoint node = nodeIterator.next();
            GeoPoint p1 = new GeoPoint(node.getLatitude(), node.getLongitude());
            Node referenceNode = node.getNode();
            // These map-unit distances go into calculateGeographicCoordinate, which measures them
            // against ECEF positions.
            double dist1 = Node.distanceBetween(new Node(p.getX(), p.getY()), referenceNode);

            node = nodeIterator.next();
            GeoPoint p2 = new GeoPoint(node.getLatitude(), node.getLongitude());
            referenceNode = node.getNode();
            double dist2 = Node.distanceBetween(new Node(p.getX(), p.getY()), referenceNode);

            node = nodeIterator.next();
            GeoPoint p3 = new GeoPoint(node.getLatitude(), node.getLongitude());
            referenceNode = node.getNode();
            double dist3 = Node.distanceBetween(new Node(p.getX(), p.getY()), referenceNode);

            return GeoPoint.calculateGeographicCoordinate(p1, p2, p3, dist1, dist2, dist3);
        } else {
            return null;
        }
    }

    /**
     * Round value to number of decimal places.
     * 
     * @param value
     *            Value to round
     * @param decimalPlace
     *            Number of decimal places.
     * @return Double rounded to number of decimal places.
     */
    public static double round(double value, int decimalPlace) {
        // new BigDecimal(double) keeps the exact binary value, so round(2.675, 2) gives 2.67,
        // because 2.675 is stored slightly below. NaN or infinity throws NumberFormatException,
        // and a negative decimalPlace rounds to the left of the point.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);

        return bd.doubleValue();
    }

    /**
     * Calculate bearing of two coordinates.
     * 
     * @param startPoint
     * @param endPoint
     * @return Bearing in degrees, from -180 to 180.
     */
    public static double bearingBetween(GeoPoint startPoint, GeoPoint endPoint) {
        double lat1 = Math.toRadians(startPoint.getLatitude());
        double lat2 = Math.toRadians(endPoint.getLatitude());
        double dLon = Math.toRadians(endPoint.getLongitude() - startPoint.getLongitude());

        // Due east along the equator gives y = sin(dLon) and x = 0, so 90. Due north gives 0, and
        // identical points give atan2(0,0) = 0.
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);

        return Math.toDegrees(Math.atan2(y, x));
    }
}
